package net.zalvotix.androidresub.ui.fragments;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesGetResponseModel;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;

/**
 * Confirms the reward of a watched rewarded video. The server credits the reward on its own; the
 * player's messages then hold the reward popup. The token balance saved before the video shows
 * whether the credit has arrived without a popup. While neither has arrived the messages are
 * asked again a few times; after that the reward counts as pending.
 */
public final class RewardConfirmationAssistant {

    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_SECONDS = 2;

    private static RewardConfirmationAssistant instance;

    private final Api api;
    private final FirebaseWrapper firebaseWrapper;
    private volatile long savedTokens;

    private RewardConfirmationAssistant(Api api, FirebaseWrapper firebaseWrapper) {
        this.api = api;
        this.firebaseWrapper = firebaseWrapper;
    }

    public static synchronized RewardConfirmationAssistant getInstance(Api api, FirebaseWrapper firebaseWrapper) {
        if (instance == null) {
            instance = new RewardConfirmationAssistant(api, firebaseWrapper);
        }
        return instance;
    }

    public void saveCurrentTokens() {
        final User user = InitializeUtil.getUser();
        savedTokens = user != null ? user.getTokens() : 0;
    }

    /**
     * attempt counts the requests made so far (0 for the first); each retry waits a little longer.
     * The callback runs on the main thread: the popup, or null and null when the tokens arrived
     * without one, or an error when the reward is not confirmed.
     */
    public void getResult(final int attempt, final Callback callback) {
        final String userId = InitializeUtil.getUserId();
        // The request runs on io, not inside the delay's timer task: the timer that fires at once
        // (attempt 0) may be disposed late, and that would interrupt the request.
        Maybe.fromCallable(() -> api.getMessages(userId, Constants.getVersion()))
                .subscribeOn(Schedulers.io())
                .delaySubscription(attempt * RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> process(attempt, model, callback),
                        e -> callback.onResult(null, e),
                        () -> callback.onResult(null, new IOException("No messages reply")));
    }

    private void process(final int attempt, final MessagesGetResponseModel model, final Callback callback) {
        final String statusCode = model.getStatus().getStatusCode();
        if (!Api.SUCCESS_STATUS.equals(statusCode)) {
            callback.onResult(null, new IOException("Messages reply: " + statusCode));
            return;
        }
        final LobbyPopup popup = model.getPopup();
        final User user = model.getUser();
        final long tokens = user != null ? user.getTokens() : savedTokens;
        firebaseWrapper.track("rwrdCnfrm", AnalyticsProvider.mapOf(
                "attempt", String.valueOf(attempt),
                "popup", String.valueOf(popup != null),
                "tokens", String.valueOf(tokens - savedTokens)));
        if (popup != null || tokens > savedTokens) {
            callback.onResult(popup, null);
        } else if (attempt + 1 < MAX_ATTEMPTS) {
            getResult(attempt + 1, callback);
        } else {
            callback.onResult(null, new IOException("Reward not confirmed"));
        }
    }

    public interface Callback {
        void onResult(LobbyPopup popup, Throwable e);
    }
}
