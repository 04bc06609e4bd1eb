/*
 * Describes one scheduled prize game as read from JSON: its start and finish instants in
 * milliseconds, a duration in minutes and another in milliseconds, a game id, an image URL, a cash
 * amount and three flags. Values come in through the annotated private fields or through the
 * all-argument constructor. They are read back through getters only, and the class has no setters.
 */
package net.zalvotix.androidresub.megabonus.data.shedule;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScheduleItemRo {
    @JsonProperty("finishTimeInMillis")
    private long finishTimeInMillis;
    @JsonProperty("startTimeInMillis")
    private long startTimeInMillis;
    @JsonProperty("durationMinutes")
    private long durationMinutes;
    @JsonProperty("gameId")
    private String gameId;
    @JsonProperty("gameImgUrl")
    private String gameImgUrl;
    @JsonProperty("cash")
    private long cash;
    @JsonProperty("isSelected")
    private boolean isSelected;
    @JsonProperty("isClassic")
    private boolean isClassic;
    @JsonProperty("isPlayable")
    private boolean isPlayable;
    /**
     * Kept apart from durationMinutes. Nothing here converts one into the other, so the two values
     * come from the source as they are.
     */
    @JsonProperty("durationMilliseconds")
    private long durationMilliseconds;

    public ScheduleItemRo() {
        // Sets every number to zero, both strings to null and all flags to false. Jackson then
        // writes the annotated fields over these defaults.
        this(0, 0, 0, null, null, 0, false, false, false, 0);
    }


    /**
     * The numeric parameters are int and widen into long fields, except durationMilliseconds,
     * which is already long. So a value beyond Integer.MAX_VALUE cannot be passed in here. Any
     * epoch-millisecond timestamp of the present era is beyond that range.
     */
    public ScheduleItemRo(final int finishTimeInMillis, final int startTimeInMillis,
                          final int durationMinutes, final String gameId,
                          final String gameImgUrl, final int cash,
                          final boolean isSelected, final boolean isClassic,
                          final boolean isPlayable, long durationMilliseconds) {
        this.finishTimeInMillis = finishTimeInMillis;
        this.startTimeInMillis = startTimeInMillis;
        this.durationMinutes = durationMinutes;
        this.gameId = gameId;
        this.gameImgUrl = gameImgUrl;
        this.cash = cash;
        this.isSelected = isSelected;
        this.isClassic = isClassic;
        this.isPlayable = isPlayable;
        this.durationMilliseconds = durationMilliseconds;
    }

    public long getFinishTimeInMillis() {
        return finishTimeInMillis;
    }

    public long getStartTimeInMillis() {
        return startTimeInMillis;
    }

    public long getDurationMinutes() {
        return durationMinutes;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameImgUrl() {
        return gameImgUrl;
    }

    public long getCash() {
        return cash;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isClassic() {
        return isClassic;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    public long getDurationMilliseconds() {
        return durationMilliseconds;
    }
}
