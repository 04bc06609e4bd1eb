/*
 * Host-side receiver for the connect and dismiss clicks of the auth start dialogs.
 */
package net.zalvotix.androidresub.lobby.auth;

public interface AuthCallback {
    public void onConnectNowClicked();
    public void onDismissClicked();
}
