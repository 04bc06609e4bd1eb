/*
 * A one-method logging interface. Its nested implementation wraps each event in a one-shot
 * analytics action tagged "facebookAuth" and hands it to the application's service.
 */
package net.zalvotix.androidresub.facebook;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.service.actions.SendStWAnaliticsActionOneShot;

public interface FacebookAuthLogger {
    void sendEvent(String event);

    class FacebookAuthLoggerImpl implements FacebookAuthLogger {

        @Override
        public void sendEvent(final String event) {
            ZalvoTixApplication.sendActionToService(
                    new SendStWAnaliticsActionOneShot("facebookAuth", event));
        }
    }
}
