/*
 * Account state holding the email address that a message was sent to.
 */
package net.zalvotix.androidresub.lobby.my.account.state;

public class EmailSent implements MyAccountState {
  private final String email;

  public EmailSent(String email) {
    this.email = email;
  }

  public String getEmail() {
    return email;
  }
}
