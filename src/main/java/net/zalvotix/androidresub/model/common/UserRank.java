/*
 * Holds a user's rank and point totals as fixed values, and derives display strings and a rounded
 * completion percentage from them.
 */
package net.zalvotix.androidresub.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserRank {

    private final long rank;
    private final long points;
    private final long pointsLeft;
    private final long pointsRank;

    /**
     * Package-private, so outside this package only the no-arg constructor, which sets all four
     * values to zero, can create one.
     */
    UserRank(long userRank, long levelPoints, long pointsToNextLevel, long pointsToNextRank) {
        this.rank = userRank;
        this.points = levelPoints;
        this.pointsLeft = pointsToNextLevel;
        this.pointsRank = pointsToNextRank;
    }

    public UserRank() {
        this(0, 0, 0, 0);
    }

    public long getRank() {
        return rank;
    }

    public String getRankAsString() {
        return String.valueOf(rank);
    }

    public String getPointsLeftAsString() {
        return String.valueOf(pointsLeft);
    }

    public long getPointsLeft() {
        return pointsLeft;
    }

    public long getPoints() {
        return points;
    }

    /**
     * Rounds the share that points make of points plus pointsLeft: 30 and 70 give 30, and 1 and 2
     * give 33.33, which rounds to 33. Zero points return 0 before any division.
     */
    public int calculateUserProgress() {
        if (points == 0) return 0;
        return Math.round((points * 100f) / (points + pointsLeft));
    }
}
