package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * intermediate state while the email is being sent.
 */
public class SendEmailState implements MyAccountState {
  private final String email;

  public SendEmailState(String email) {
    this.email = email;
  }
}
