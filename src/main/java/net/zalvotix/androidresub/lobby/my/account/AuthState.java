/*
 * Lists the three ways a user can be signed in: as a guest, through Facebook, or through mobile.
 */
package net.zalvotix.androidresub.lobby.my.account;

public enum AuthState {
    GUEST, FACEBOOK, MOBILE;

    AuthState() {
    }
}
