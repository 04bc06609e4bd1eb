/*
 * Holds the custom game options a player picks: timer on or off, tile rotation on or off, and a
 * field value. Match16Service copies them into the start-match request.
 */
package net.zalvotix.androidresub.game.domain;

public class Construct {
    private boolean timer;
    private boolean tileRotation;
    private int field;

    public Construct(boolean timer, boolean tileRotation, int field) {
        this.timer = timer;
        this.tileRotation = tileRotation;
        this.field = field;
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
}
