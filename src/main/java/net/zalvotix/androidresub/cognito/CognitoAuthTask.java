/*
 * Exchanges a code for a CognitoTokenModel by calling Api.token; request reads the code field, so
 * with() must be called before the use case runs.
 */
package net.zalvotix.androidresub.cognito;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class CognitoAuthTask extends UseCase<CognitoTokenModel> {

    private final Api api;
    private String code;

    public CognitoAuthTask(final Api api) {
        this.api = api;
    }

    /**
     * Returns this so the code can be set and the task run in one chain.
     */
    public CognitoAuthTask with(final String code) {
        this.code = code;
        return this;
    }

    @Override
    protected CognitoTokenModel request() throws IOException {
        return api.token(code);
    }
}
