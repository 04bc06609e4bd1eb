/*
 * Holds the user state from the GET user call. It covers a hearts balance with its refill timer,
 * costs and caps, ad availability, the next game type, and the scoring values. Jackson fills it
 * from JSON, and the Java field names are matched to the JSON keys only through the @JsonProperty
 * annotations.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Match16UserDataRo {

    /**
     * Filled from the JSON key hearts; the same hearts-to-diamonds pairing holds for the next five
     * fields.
     */
    @JsonProperty("hearts")
    private final long diamonds;

    /**
     * A count in milliseconds, by its key name; it is a long, like the other balance fields.
     */
    @JsonProperty("nextHeartInMillis")
    private final long nextDiamondInMillis;

    @JsonProperty("costHearts")
    private final long costDiamonds;

    @JsonProperty("maxCapHearts")
    private final long maxCapDiamonds;

    @JsonProperty("rewardedVideoHearts")
    private final long rewardedVideoDiamonds;

    @JsonProperty("timerAddHearts")
    private final long timerAddDiamonds;

    @JsonProperty("adsAvailable")
    private final boolean adsAvailable;

    /**
     * Boxed, so an explicit JSON null leaves it null, unlike the int fields; code that unboxes
     * getMovesToWin must allow for that.
     */
    @JsonProperty("movesToWin")
    private final Integer movesToWin;

    /**
     * Can be passed to Table.fromNetwork to get a table code; it stays null when the key is
     * absent.
     */
    @JsonProperty("nextStartGame")
    private final GameTypeRo nextStartGame;

    @JsonProperty("score")
    private final int score;

    @JsonProperty("tileBonus")
    private final int tileBonus;

    @JsonProperty("timerBonus")
    private final int timerBonus;

    @JsonProperty("timerSeconds")
    private final int timerSeconds;

    /**
     * One multiplier per grid size, matching the THREE, FOUR and FIVE values of GameTypeRo.
     */
    @JsonProperty("threeMultiplier")
    private final int threeMultiplier;

    @JsonProperty("fourMultiplier")
    private final int fourMultiplier;

    @JsonProperty("fiveMultiplier")
    private final int fiveMultiplier;

    @JsonProperty("defaultScore")
    private final int defaultScore;

    /**
     * Takes 17 values in field order; movesToWin arrives as an int and is boxed, so this path
     * never stores null.
     */
    Match16UserDataRo(long diamonds, long nextDiamondInMillis, long costDiamonds, long maxCapDiamonds,
                      long rewardedVideoDiamonds, long timerAddDiamonds, boolean adsAvailable, int movesToWin,
                      GameTypeRo nextStartGame, int score, int tileBonus, int timerBonus, int timerSeconds,
                      int threeMultiplier, int fourMultiplier, int fiveMultiplier, int defaultScore) {
        this.diamonds = diamonds;
        this.nextDiamondInMillis = nextDiamondInMillis;
        this.costDiamonds = costDiamonds;
        this.maxCapDiamonds = maxCapDiamonds;
        this.rewardedVideoDiamonds = rewardedVideoDiamonds;
        this.timerAddDiamonds = timerAddDiamonds;
        this.adsAvailable = adsAvailable;
        this.movesToWin = movesToWin;
        this.nextStartGame = nextStartGame;
        this.score = score;
        this.tileBonus = tileBonus;
        this.timerBonus = timerBonus;
        this.timerSeconds = timerSeconds;
        this.threeMultiplier = threeMultiplier;
        this.fourMultiplier = fourMultiplier;
        this.fiveMultiplier = fiveMultiplier;
        this.defaultScore = defaultScore;
    }

    /**
     * Jackson's entry point: every number starts at 0, adsAvailable at false and nextStartGame at
     * null until the JSON overwrites them.
     */
    public Match16UserDataRo() {
        this(0, 0, 0, 0, 0,
                0, false, 0, null, 0,
                0, 0, 0, 0, 0,
                0, 0);
    }

    public long getDiamonds() {
        return diamonds;
    }

    public long getNextDiamondInMillis() {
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

    public int getTimerBonus() {
        return timerBonus;
    }

    /**
     * May return null, see the field.
     */
    public Integer getMovesToWin() {
        return movesToWin;
    }

    public int getScore() {
        return score;
    }

    public int getTileBonus() {
        return tileBonus;
    }

    public int getTimerSeconds() {
        return timerSeconds;
    }

    public int getThreeMultiplier() {
        return threeMultiplier;
    }

    public int getFourMultiplier() {
        return fourMultiplier;
    }

    public int getFiveMultiplier() {
        return fiveMultiplier;
    }

    public int getDefaultScore() {
        return defaultScore;
    }

    public GameTypeRo getNextStartGame() {
        return nextStartGame;
    }

    public boolean isAdsAvailable() {
        return adsAvailable;
    }
}
