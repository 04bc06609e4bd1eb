package net.zalvotix.androidresub.data.source;

/**
 * Class for retrieving data from some source.
 */
public interface DataSource {

    String getUserId();

    void setUserId(String userId);

    /**
     * Time in milliseconds. The local source returns 0 when no ad has been recorded.
     */
    long getLastTimeAdWasShownMilis();

    void setLastTimeAdWasShownMilis(long time);

    int increaseAndGetAmountOfWatchedRewardedVideos();

    /**
     * Counterpart of {@link #increaseAndGetAmountOfWatchedRewardedVideos} that does not increase the count.
     *
     * @return the current amount of watched rewarded videos.
     */
    int getAmountOfWatchedRewardedVideos();

    /**
     * Adds cashWon to the stored total, counts one more win and returns the new total.
     */
    long increaseAndGetWonCashAmount(long cashWon);

    long getWonCashAmount();

    long getAmountOfWins();
}
