/*
 * Holds the options for a constructor game: timer and tile-rotation flags and a field number.
 * Jackson maps it to and from JSON, where it is sent inside StartMatchRequest and returned inside
 * Match16StartMatchDataRo.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConstructRo {
    @JsonProperty("timer")
    boolean timer;

    @JsonProperty("tileRotation")
    boolean tileRotation;

    @JsonProperty("field")
    int field;

    public ConstructRo(boolean timer, boolean tileRotation, int field) {
        this.timer = timer;
        this.tileRotation = tileRotation;
        this.field = field;
    }

    /**
     * Jackson builds the object through this constructor, so absent keys stay false, false and 0.
     */
    public ConstructRo() {
        this(false, false, 0);
    }

    public boolean isTimer() {
        return timer;
    }

    public boolean isTileRotation() {
        return tileRotation;
    }

    public int getField() {
        return field;
    }

    @Override
    public String toString() {
        return "ConstructRo{" +
                "timer=" + timer +
                ", tileRotation=" + tileRotation +
                ", field=" + field +
                '}';
    }
}
