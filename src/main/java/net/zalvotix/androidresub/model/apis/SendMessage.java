/*
 * Sends a user's feedback subject and body to the server. sendMessage URL-encodes both as UTF-8
 * and places them, with the endpoint, device id, stored user id and app version, into the
 * send_message_url template. It issues the request through one lazily created instance whose
 * response code is FEEDBACK. The reply is not returned.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendMessage extends Root<SendMessage>{
    private static SendMessage getResource() {
        return LazyHolder.resource;
    }

    private SendMessage() {
        super(RespCode.FEEDBACK);
    }

    public static void sendMessage(Context context, String subject, String body) {
        String androidId = Initialize.getDeviceId(context);
        String userId = DataModule.provideRepo().userId();

        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26". For
            // example, the subject "Hi & bye" is sent as "Hi+%26+bye".
            String url = context.getString(R.string.send_message_url,
                                           Root.getServerEndpoint(),
                                           androidId,
                                           userId,
                                           URLEncoder.encode(subject, "UTF-8"),
                                           URLEncoder.encode(body, "UTF-8"),
                                           Constants.getVersion());
            getResource().get(url, true, false);

        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // did, the request would not be sent and only this log line would remain.
            Log.e("FEEDBACK", "URL Encoding Failure", e);
        }
    }

    private static class LazyHolder {
        public static SendMessage resource = new SendMessage();
    }
}
