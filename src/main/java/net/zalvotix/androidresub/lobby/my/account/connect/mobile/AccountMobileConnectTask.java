/*
 * Wraps the remote mobile-connect call as a UseCase. Callers store the phone number and password
 * hash with with(), and request() then passes them to the Api.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class AccountMobileConnectTask extends UseCase<ResponseModel> {

    private final Api api;
    private String passwordHash;
    private String phoneNumber;

    public AccountMobileConnectTask(Api api) {
        this.api = api;
    }

    public AccountMobileConnectTask with(String phoneNumber, String passwordHash) {
        this.phoneNumber = phoneNumber;
        this.passwordHash = passwordHash;
        return this;
    }

    @Override
    protected ResponseModel request() throws IOException {
        // The Api takes the hash first and the phone second, the reverse of the order in with().
        return api.connectAccountMobile(passwordHash, phoneNumber);
    }
}
