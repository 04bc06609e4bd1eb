/*
 * Calls the API that sets up an account from an access token, as a use case returning
 * SetAccountModel; with stores the token and returns this for chaining.
 */
package net.zalvotix.androidresub.general;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.remote.Api;

public class SetAccountTask extends UseCase<SetAccountModel> {

    private final Api api;
    /**
     * Null until with is called; each call replaces it, so a reused instance sends the latest
     * token.
     */
    private String token;

    public SetAccountTask(final Api api) {
        this.api = api;
    }

    public SetAccountTask with(final String accessToken) {
        this.token = accessToken;
        return this;
    }

    @Override
    protected SetAccountModel request() throws IOException {
        return api.setAccount(token);
    }
}
