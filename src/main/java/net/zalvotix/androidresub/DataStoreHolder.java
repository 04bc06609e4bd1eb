package net.zalvotix.androidresub;

import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.model.common.User;

/**
 * Static access to the application's DataSource, which keeps the local counters.
 */
public final class DataStoreHolder {

    public static DataSource get() {
        return ZalvoTixApplication.APP.getDataSource();
    }

    /**
     * Keeps the stored user id in step with the user the server sent.
     */
    public static void update(User user) {
        get().setUserId(user.getUserid());
    }

    public static long getAmountOfWins() {
        return get().getAmountOfWins();
    }

    public static long getWonCashAmount() {
        return get().getWonCashAmount();
    }

    public static long increaseAndGetWonCashAmount(long cashWon) {
        return get().increaseAndGetWonCashAmount(cashWon);
    }

    public static int increaseAndGetAmountOfWatchedRewardedVideos() {
        return get().increaseAndGetAmountOfWatchedRewardedVideos();
    }

    private DataStoreHolder() {
    }
}
