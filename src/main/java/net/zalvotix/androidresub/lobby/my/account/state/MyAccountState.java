/*
 * Marker interface with no methods; each account state is told apart by its class.
 */
package net.zalvotix.androidresub.lobby.my.account.state;

public interface MyAccountState {
}
