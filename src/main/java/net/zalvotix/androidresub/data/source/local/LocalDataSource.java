/*
 * Implements DataSource on SharedPreferences for the ad timing, the rewarded-video count, the cash
 * won and the number of wins, and takes the user id from the repository that DataModule provides.
 * A value that was never written reads as 0. Writes use apply, which updates memory at once and
 * saves to disk in the background, so a read right after a write sees the new value.
 */
package net.zalvotix.androidresub.data.source.local;

import android.content.SharedPreferences;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.DataSource;

public class LocalDataSource implements DataSource {

    private final static String LAST_TIME_AD_WAS_SHOWN_MILIS_TAG = "LAST_TIME_AD_WAS_SHOWN_MILIS";
    private final static String AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM = "AMOUNT_OF_WATCHED_REWARD_VIDEOS";
    private final static String WON_CASH_AMOUNT_PARAM = "WON_CASH_AMOUNT";
    private final static String AMOUNT_OF_WINS_PARAM = "AMOUNT_OF_WINS";

    private final SharedPreferences prefs;

    public LocalDataSource(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public String getUserId() {
        return DataModule.provideRepo().userId();
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public long getLastTimeAdWasShownMilis() {
        return prefs.getLong(LAST_TIME_AD_WAS_SHOWN_MILIS_TAG, 0);
    }

    @Override
    public void setLastTimeAdWasShownMilis(long milis) {
        prefs.edit().putLong(LAST_TIME_AD_WAS_SHOWN_MILIS_TAG, milis).apply();
    }

    @Override
    public int increaseAndGetAmountOfWatchedRewardedVideos() {
        // Read, add one, write: with 4 stored, 5 is written and returned, and the first call on a
        // fresh store returns 1.
        final int amountOfWatchedRewardedVideos = prefs.getInt(AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM, 0);
        prefs.edit().putInt(AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM, amountOfWatchedRewardedVideos + 1).apply();
        return amountOfWatchedRewardedVideos + 1;
    }

    @Override
    public int getAmountOfWatchedRewardedVideos() {
        return prefs.getInt(AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM, 0);
    }

    @Override
    public long increaseAndGetWonCashAmount(long cashWon) {
        // Adds to the running total: with 250 stored and cashWon 100, 350 is written and returned.
        final long amountOfCashWon = cashWon + getWonCashAmount();
        prefs.edit().putLong(WON_CASH_AMOUNT_PARAM, amountOfCashWon).apply();
        // Every call counts as one win, whatever cashWon is, including 0; the count is written in
        // its own apply.
        prefs.edit().putLong(AMOUNT_OF_WINS_PARAM, getAmountOfWins() + 1).apply();
        return amountOfCashWon;
    }

    @Override
    public long getWonCashAmount() {
        return prefs.getLong(WON_CASH_AMOUNT_PARAM, 0);
    }

    @Override
    public long getAmountOfWins() {
        return prefs.getLong(AMOUNT_OF_WINS_PARAM, 0);
    }

}
