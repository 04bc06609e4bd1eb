/*
 * Holds one ad tile of the lobby grid, read from JSON. Jackson turns the "action" text into an
 * Actions value through fromString. A value it does not know becomes NONE instead of failing the
 * whole reply, so callers can switch on getAction and treat NONE as doing nothing.
 */
package net.zalvotix.androidresub.model.initialize;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * An ad tile placed among the lobby games: index orders the tiles, gameType ("NEW" or "CLASSIC")
 * picks the grid section, and a tap runs action with its arguments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyGameAd {

    /**
     * Orders the tiles. A missing key reads as 0.
     */
    @JsonProperty("index")
    private int index;

    /**
     * Stays a plain string, so any casing or value the server sends is kept as is.
     */
    @JsonProperty("gameType")
    private String gameType;

    @JsonProperty("imageName")
    private String imageName;

    /**
     * Filled through Actions.fromString, not by Jackson's default name matching.
     */
    @JsonProperty("action")
    private Actions action;

    @JsonProperty("actionArgument")
    private String actionArgument;

    @JsonProperty("actionArgumentExtra")
    private String actionArgumentExtra;

    @JsonProperty("index")
    public int getIndex() {
        return index;
    }

    @JsonProperty("gameType")
    public String getGameType() {
        return gameType;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    @JsonProperty("action")
    public Actions getAction() {
        return action;
    }

    @JsonProperty("actionArgument")
    public String getActionArgument() {
        return actionArgument;
    }

    @JsonProperty("actionArgumentExtra")
    public String getActionArgumentExtra() {
        return actionArgumentExtra;
    }

    /**
     * The tap actions a lobby ad can ask for. NONE stands for an unknown action.
     */
    public enum Actions {
        GAME,
        INSTANTWINGAME,
        INSTANTWINCLASSICGAME,
        IAP,
        WEB,
        WEBEXTERNAL,
        FBREG,
        APPSTORE,
        HOWITWORKS,
        CONTACTUS,
        INFO,
        FAQS,
        ACCOUNT,
        TRANSACTIONS,
        ENTRIES,
        LEADERBOARD,
        GIFTS,
        FRIENDS,
        LEGAL,
        NONE;

        private static final String TAG = "LobbyGameAd.Actions";

        /**
         * Case-insensitive, like LobbyHero.Actions: an unknown value is logged and becomes NONE.
         */
        @JsonCreator
        public static Actions fromString(String action) {
            // This is a linear scan over every constant, compared case-insensitively:
            // "webexternal" and "WebExternal" both give WEBEXTERNAL.
            for (Actions value : Actions.values()) {
                // equalsIgnoreCase returns false for a null argument, so a null action falls
                // through to NONE.
                if (value.name().equalsIgnoreCase(action)) {
                    return value;
                }
            }

            // Logs the raw value so the server's unexpected action is visible, then maps it to
            // NONE.
            Log.e(TAG, "Lobby game ad action not found! " + action);

            return Actions.NONE;
        }
    }
}
