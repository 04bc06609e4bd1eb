/*
 * Sends the user's two notification choices and a token to the server as a GET request.
 * changeSettings fills the change_settings_url string template with the server endpoint, the
 * device's Android ID, the stored user id, the two flags, the token and the app version. It then
 * hands that URL to one shared instance, which is created the first time it is needed. The parsed
 * reply is not returned to the caller.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ChangeSettings extends Root<ChangeSettings> {
    private static final String TAG = "ChangeSettings";

    private static ChangeSettings getResource() {
        return LazyHolder.resource;
    }

    public ChangeSettings() {
        super(RespCode.CHANGE_SETTINGS);
    }

    /**
     * Each boolean is written into the template as the literal text "true" or "false". For
     * example, accounts=true and daily=false fill those two slots with "true" and "false", in that
     * order.
     */
    public static void changeSettings(Context context, boolean accounts, boolean daily, String token) {
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        String url = context.getString(R.string.change_settings_url,
                                       Root.getServerEndpoint(),
                                       Initialize.getAndroidID(context),
                                       userId,
                                       (accounts ? "true" : "false"),
                                       (daily ? "true" : "false"),
                                       token,
                                       Constants.getVersion());

        getResource().get(url, true, false);
    }

    /**
     * The holder idiom means the JVM creates the shared instance only when getResource first
     * touches LazyHolder. Class initialization guarantees that this happens once, even when
     * several threads call at the same time.
     */
    private static class LazyHolder {
        public static ChangeSettings resource = new ChangeSettings();
    }


}
