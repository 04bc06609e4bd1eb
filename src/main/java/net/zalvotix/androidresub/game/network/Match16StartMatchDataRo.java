/*
 * Holds the data part of the start-match response: a token, the move and time limits, and the
 * constructor settings.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Match16StartMatchDataRo {
    @JsonProperty("token")
    private final String token;

    @JsonProperty("maxMoves")
    private final int maxMoves;

    @JsonProperty("seconds")
    private final int seconds;

    /**
     * Unlike the other fields it is not final, and it stays null when the response has no
     * construct key.
     */
    @JsonProperty("construct")
    private ConstructRo construct;

    Match16StartMatchDataRo(String token, int maxMoves, int seconds, ConstructRo construct) {
        this.token = token;
        this.maxMoves = maxMoves;
        this.seconds = seconds;
        this.construct = construct;
    }

    /**
     * Used by Jackson, so absent keys leave token and construct null and the limits 0.
     */
    public Match16StartMatchDataRo() {
        this(null, 0, 0, null);
    }

    public String getToken() {
        return token;
    }

    public int getMaxMoves() {
        return maxMoves;
    }

    public int getSeconds() {
        return seconds;
    }

    public ConstructRo getConstruct() {
        return construct;
    }

    @Override
    public String toString() {
        return "Match16StartMatchDataRo{" +
                "token='" + token + '\'' +
                ", maxMoves=" + maxMoves +
                ", seconds=" + seconds +
                ", construct=" + construct +
                '}';
    }
}
