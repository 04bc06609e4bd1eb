/*
 * Reports a move between two named app states to the server as a fire-and-forget GET. It builds
 * the URL the same way as the other endpoints, but sends it straight through OkHttp and never
 * reads the reply body.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackTransition extends Root<TrackTransition> {

    private static final String TAG = "TrackTransition";

    /**
     * Private constructor; callers use only the static recordTransition.
     */
    private TrackTransition() {
        super(RespCode.LOG_TRANSITION);
    }

    public static void recordTransition(Context context, String fromState, String toState) {
        String deviceId = Initialize.getDeviceId(context);
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        String url = context.getString(R.string.log_transition,
                net.zalvotix.androidresub.model.Root.getServerEndpoint(),
                deviceId,
                userId,
                fromState,
                toState,
                Constants.getVersion()
        );
        Log.d(TAG, url);

        // When Client.get returns null, no request is made and the transition is not recorded.
        OkHttpClient client = Client.get(false, false);
        if (null != client) {
            Request.Builder request = new Request.Builder();
            Request get = request.get().url(url).build();
            Call call = client.newCall(get);
            Response response;
            try {
                // Runs the call synchronously, wrapped for Firebase Performance timing, so it
                // blocks the calling thread until the reply arrives.
                response = FirebasePerfOkHttpClient.execute(call);
                if (null == response) {
                    return;
                }
            } catch (IOException ex) {
                // A network failure is logged under the ROOT tag and the transition is dropped,
                // with no retry.
                Log.e("ROOT", "Got parsing exception", ex);
                return;
            }
            // The response itself is ignored; closing the body releases the connection.
            IOUtils.close(response.body());
        }
    }
}
