package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * intermediate state while the email is being removed.
 */
public class RemoveEmail implements MyAccountState {
}
