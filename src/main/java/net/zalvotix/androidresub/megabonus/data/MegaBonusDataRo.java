/*
 * JSON model that pairs a win record with a user and an integer position, with a toString that
 * prints all three.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.User;

public class MegaBonusDataRo {
    
    @JsonProperty("win")
    private final MegaBonusWinRo win;

    @JsonProperty("user")
    private final User user;

    @JsonProperty("position")
    private final int position;

    MegaBonusDataRo(final MegaBonusWinRo win,
                    final User user,
                    final int position) {
        this.win = win;
        this.user = user;
        this.position = position;
    }

    /**
     * No-argument constructor for deserialization. A missing win or user stays null and a missing
     * position stays 0, so callers must handle null from getWin and getUser.
     */
    MegaBonusDataRo() {
        this(null, null, 0);
    }

    public MegaBonusWinRo getWin() {
        return win;
    }

    public User getUser() {
        return user;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "MegaBonusDataRo{" +
                "win=" + win +
                ", user=" + user +
                ", position=" + position +
                '}';
    }
}
