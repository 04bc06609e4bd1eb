/*
 * Carries the User captured at the end of logout, so whoever observes the account state can read
 * it.
 */
package net.zalvotix.androidresub.lobby.my.account.state;

import net.zalvotix.androidresub.model.common.User;

/**
 * final state, user logged out.
 */
public class MyAccountLoggedOut implements MyAccountState {
  private final User user;

  public MyAccountLoggedOut(User user) {
    this.user = user;
  }

  public User getUser() {
    return user;
  }
}
