package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * initial state.
 */
public class MyAccountInitState implements MyAccountState {
}
