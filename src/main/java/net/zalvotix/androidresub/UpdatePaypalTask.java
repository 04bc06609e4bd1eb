package net.zalvotix.androidresub;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.common.Status;

/**
 * Call withEmail() before execute(). The email is held in a field, so one instance handles one
 * request at a time.
 */
public class UpdatePaypalTask extends UseCase<Status> {

    private final Api api;
    private String email;

    public UpdatePaypalTask(Api api) {
        this.api = api;
    }

    public UpdatePaypalTask withEmail(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected Status request() throws IOException {
        return api.updatePaypal(email);
    }
}
