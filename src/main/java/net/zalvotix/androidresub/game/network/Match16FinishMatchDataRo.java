/*
 * Holds the data part of the finish-match response: season points as a long, plus moves and
 * seconds. Jackson creates it with the public no-arg constructor and fills the final fields
 * through reflection.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Match16FinishMatchDataRo {

    @JsonProperty("seasonPoints")
    private final long seasonPoints;

    @JsonProperty("moves")
    private final int moves;

    @JsonProperty("seconds")
    private final int seconds;

    /**
     * Package-private, so code outside this package gets instances only through deserialization.
     */
    Match16FinishMatchDataRo(long seasonPoints, int moves, int seconds) {
        this.seasonPoints = seasonPoints;
        this.moves = moves;
        this.seconds = seconds;
    }

    public Match16FinishMatchDataRo() {
        this(0, 0, 0);
    }

    public long getSeasonPoints() {
        return seasonPoints;
    }

    public int getMoves() {
        return moves;
    }

    public int getSeconds() {
        return seconds;
    }


}
