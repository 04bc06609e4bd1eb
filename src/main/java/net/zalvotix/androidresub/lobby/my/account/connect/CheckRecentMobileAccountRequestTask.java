/*
 * Wraps one remote call in the shared UseCase base. request() asks the Api whether a mobile
 * account request was made recently, returns the phone-bearing response, and lets any IOException
 * propagate to its caller.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import java.io.IOException;

import net.zalvotix.androidresub.IResponseWithPhone;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Use case, which allows to check mobile account request recent.
 */
public class CheckRecentMobileAccountRequestTask extends UseCase<IResponseWithPhone> {

    private final Api api;

    public CheckRecentMobileAccountRequestTask(Api api) {
        this.api = api;
    }

    @Override
    protected IResponseWithPhone request() throws IOException {
        return api.checkRecentMobileAccountRequest();
    }
}
