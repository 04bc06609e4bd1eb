package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * intermediate state while logging out.
 */
public class MyAccountLogOutState implements MyAccountState {
}
