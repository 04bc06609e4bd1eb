/*
 * Wraps the Api's send-email call as a `UseCase` that returns a `Status`; `with` must set the
 * address first, because `request` reads the field.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.common.Status;

public class SendEmailTask extends UseCase<Status> {

    private final Api api;
    private String email;

    public SendEmailTask(Api api) {
        this.api = api;
    }

    public SendEmailTask with(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected Status request() throws IOException {
        return api.sendEmail(email);
    }
}
