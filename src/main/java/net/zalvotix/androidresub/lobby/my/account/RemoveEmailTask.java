/*
 * Wraps the Api's email removal as a `UseCase`; `with` must set the address before execution,
 * because `request` reads the field.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class RemoveEmailTask extends UseCase<RemoveEmailResponseModel> {

    private final Api api;
    private String email;

    RemoveEmailTask(Api api) {
        this.api = api;
    }

    public RemoveEmailTask with(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected RemoveEmailResponseModel request() throws IOException {
        return api.removeEmail(email);
    }
}
