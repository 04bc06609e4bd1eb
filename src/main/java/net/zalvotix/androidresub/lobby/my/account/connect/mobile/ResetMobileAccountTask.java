/*
 * Use case that resets a mobile account through the Api, using a phone number and password hash
 * stored beforehand.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class ResetMobileAccountTask extends UseCase<ResponseModel>{
  private String phoneNumber;
  private String passwordHash;

  private final Api api;

  public ResetMobileAccountTask(Api api) {
    this.api = api;
  }

  /**
   * Stores both values and returns this for chaining; call it before the request runs, otherwise
   * the Api receives null for both.
   */
  public ResetMobileAccountTask with(String phoneNumber, String passwordHash){
    this.phoneNumber = phoneNumber;
    this.passwordHash = passwordHash;
    return this;
  }

  @Override
  protected ResponseModel request() throws IOException {
    return api.resetMobileAccount(phoneNumber, passwordHash);
  }
}
