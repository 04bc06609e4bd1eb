package net.zalvotix.androidresub.facebook;

import android.content.Context;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.SocialData;

/**
 * A UseCase whose request asks the server to refresh the friends list and then returns the friends
 * read by Social.getFriends. The server reply itself is discarded, and an IOException from the
 * refresh call stops the request before any friends are read.
 */
public class FriendsRefreshTask extends UseCase<SocialData> {

    private final Api api;
    private final Context ctx;

    public FriendsRefreshTask(Api api, Context ctx) {
        this.api = api;
        this.ctx = ctx;
    }

    @Override
    protected SocialData request() throws IOException {
        api.refreshFriends();

        return Social.getFriends(ctx);
    }
}
