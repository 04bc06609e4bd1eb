/*
 * Loads the account-screen text assets through UseCase, whose request() only delegates to
 * Api.getAssets(). An IOException from the API call leaves request() unchanged, for UseCase to
 * deal with.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class GetMyAccountAssetsTask extends UseCase<MyAccountAssetsModel> {

    private final Api api;

    public GetMyAccountAssetsTask(Api api) {
        this.api = api;
    }

    @Override
    protected MyAccountAssetsModel request() throws IOException {
        return api.getAssets();
    }
}
