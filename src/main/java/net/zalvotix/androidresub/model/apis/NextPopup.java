/*
 * Reports that a button on a server-sent message was pressed, and returns the next lobby popup
 * from the reply. getPopup URL-encodes the button text and the message id. It puts them, with the
 * endpoint, device id, user id and app version, into the button_pressed template. It sends that
 * through a lazily created instance whose response code is FEEDBACK_BUTTON_PRESSED.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NextPopup extends Root<NextPopup> {

    private static NextPopup getResource() {
        return LazyHolder.resource;
    }

    private NextPopup() {
        super(RespCode.FEEDBACK_BUTTON_PRESSED);
    }

    public static LobbyPopup getPopup(Context context, String messageId, String btnText) {
        String androidId = Initialize.getDeviceId(context);
        String userId = DataModule.provideRepo().userId();

        // Uri.encode percent-escapes spaces and reserved characters; for example, "Play now"
        // becomes "Play%20now". The button text fills the template before the message id, which is
        // the reverse of the parameter order.
        String url = context.getString(R.string.button_pressed,
                Root.getServerEndpoint(),
                androidId,
                userId,
                Uri.encode(btnText),
                Uri.encode(messageId),
                Constants.getVersion());
        NextPopup wrapper = getResource().get(url, true, false);
        // A null wrapper gives null. Otherwise getLobbyPopup from Root supplies the popup parsed
        // from the reply.
        return wrapper != null ? wrapper.getLobbyPopup() : null;
    }

    private static class LazyHolder {
        public static NextPopup resource = new NextPopup();
    }
}
