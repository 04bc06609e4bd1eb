/*
 * Wraps the remote mobile verification call as a UseCase. with() stores the code and returns this
 * so calls chain, and request() sends the stored code through the Api.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class AccountMobileVerifyTask extends UseCase<ResponseModel> {

    private String code;
    private final Api api;

    public AccountMobileVerifyTask(Api api) {
        this.api = api;
    }

    public AccountMobileVerifyTask with(String code) {
        this.code = code;
        return this;
    }

    @Override
    protected ResponseModel request() throws IOException {
        return api.verifyAccountMobile(code);
    }
}
