package net.zalvotix.androidresub;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Fetches the list of avatar names the user can choose from.
 */
public class GetAvatarsTask extends UseCase<String[]> {

    private final Api api;

    public GetAvatarsTask(Api api) {
        this.api = api;
    }

    @Override
    protected String[] request() throws IOException {
        return api.getAvatars();
    }
}
