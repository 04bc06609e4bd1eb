/*
 * Use case that asks the remote Api to resend the mobile verification code; the request override
 * returns the server response and lets IOException propagate.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class ResendMobileAccountVerificationCode extends UseCase<IResponseWithUser> {
  private final Api api;

  public ResendMobileAccountVerificationCode(Api api) {
    this.api = api;
  }

  @Override protected IResponseWithUser request() throws IOException {
    return api.resendMobileAccountVerificationCode();
  }
}
