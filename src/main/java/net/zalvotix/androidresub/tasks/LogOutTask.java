/*
 * Sends a logout GET request for the stored user and, on a SUCCESS reply, stores the user returned
 * by the server as the current one. request() reads the user, device and Android ids and formats
 * them into the URL. It signs the URL into a header, runs the call through OkHttp with Firebase
 * Performance tracing, and parses the body with Jackson into a LogOutModel. It returns null when
 * no user id is stored or the response has no body, and otherwise the parsed model whether or not
 * the status was SUCCESS.
 */
package net.zalvotix.androidresub.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LogOutModel;
import net.zalvotix.androidresub.network.JacksonMapperFactory;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogOutTask extends UseCase<LogOutModel> {

    /**
     * Header name under which the SHA-1 of the full request URL is sent.
     */
    private static final String SID_TAG = "sid";

    private final Context context;

    public LogOutTask(Context context) {
        // Keeps the application context so a running request holds no reference to an activity
        // that may be destroyed meanwhile.
        this.context = context.getApplicationContext();
    }

    @Override
    protected LogOutModel request() throws IOException {
        String userId = DataModule.provideRepo().userId();
        String deviceId = Initialize.getDeviceId(context);
        String androidId = Initialize.getAndroidID(context);
        // Without a stored user id there is nothing to log out, so no request is made and null is
        // returned.
        if (!TextUtils.isEmpty(userId)) {
            String url = context.getString(
                    R.string.log_out_url, Root.getServerEndpoint(), deviceId,
                    userId, androidId, Constants.getVersion());
            Request request = new Request.Builder().get()
                    .addHeader(SID_TAG, NetworkActionUtils.sha1(url))
                    .url(url)
                    .build();
            Response response = FirebasePerfOkHttpClient
                    .execute(Client.get(false, false).newCall(request));
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }

            LogOutModel model = JacksonMapperFactory.create()
                    .readValue(body.byteStream(), LogOutModel.class);

            // The status code is compared ignoring case, so Success or success also count. Only
            // then is the local user updated and the stored user id replaced with the id from the
            // returned user.
            if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                User user = model.getUser();

                InitializeUtil.updateUser(user);

                DataModule.provideRepo().userId(user.getUserid());
            }
            return model;
        }
        return null;
    }
}
