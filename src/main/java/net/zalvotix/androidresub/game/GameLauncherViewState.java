/*
 * An immutable snapshot of the lobby state that the activity reads on each emission: the heart
 * count, milliseconds until the next heart, heart costs and limits, whether ads are available, and
 * the table type of the next game. The constructor takes the table type last, as nextTypeGame. The
 * heart count is exposed both as text for display and as a long for comparisons.
 */
package net.zalvotix.androidresub.game;

public class GameLauncherViewState {
    private final int tableType;
    private final long diamonds;
    private final long nextDiamondInMillis;
    private final long costDiamonds;
    private final long maxCapDiamonds;
    private final long rewardedVideoDiamonds;
    private final long timerAddDiamonds;
    private final boolean adsAvailable;

    public GameLauncherViewState(long diamonds,
                                 long nextDiamondInMillis,
                                 long costDiamonds,
                                 long maxCapDiamonds,
                                 long rewardedVideoDiamonds,
                                 long timerAddDiamonds, boolean adsAvailable, int nextTypeGame) {
        this.diamonds = diamonds;
        this.nextDiamondInMillis = nextDiamondInMillis;
        this.costDiamonds = costDiamonds;
        this.maxCapDiamonds = maxCapDiamonds;
        this.rewardedVideoDiamonds = rewardedVideoDiamonds;
        this.timerAddDiamonds = timerAddDiamonds;
        this.adsAvailable = adsAvailable;
        this.tableType = nextTypeGame;
    }

    /**
     * Package-private; the activity passes this as the "table_type_extra" when it starts a game.
     */
    int getTableType() {
        return tableType;
    }

    /**
     * The text form of the count for direct display, for example 12 becomes "12".
     */
    String getDiamonds() {
        return String.valueOf(diamonds);
    }

    /**
     * Despite its name this returns a long; the activity compares it against 0 and 3.
     */
    long getDiamondsInt() {
        return diamonds;
    }

    /**
     * A value of zero or less tells the activity to hide the countdown.
     */
    long getNextDiamondInMillis() {
        return nextDiamondInMillis;
    }

    public long getCostDiamonds() {
        return costDiamonds;
    }

    public long getMaxCapDiamonds() {
        return maxCapDiamonds;
    }

    public long getRewardedVideoDiamonds() {
        return rewardedVideoDiamonds;
    }

    public long getTimerAddDiamonds() {
        return timerAddDiamonds;
    }

    public boolean isAdsAvailable() {
        return adsAvailable;
    }

    @Override
    public String toString() {
        return "GameLauncherViewState{" +
                "diamonds=" + diamonds +
                ", nextDiamondInMillis=" + nextDiamondInMillis +
                ", costDiamonds=" + costDiamonds +
                ", maxCapDiamonds=" + maxCapDiamonds +
                ", rewardedVideoDiamonds=" + rewardedVideoDiamonds +
                ", timerAddDiamonds=" + timerAddDiamonds +
                '}';
    }
}
