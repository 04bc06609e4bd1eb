/*
 * Builds the JSON body that Match16Api.finishMatch posts. It identifies the user, device and app
 * version, reports moves and seconds, and carries a token string under the same key the
 * start-match response uses.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FinishMatchRequest {

    @JsonProperty("userId")
    final String userId;

    @JsonProperty("deviceType")
    final String deviceType;

    @JsonProperty("version")
    final String version;

    @JsonProperty("moves")
    final int moves;

    @JsonProperty("token")
    final String token;

    @JsonProperty("seconds")
    final int seconds;

    public FinishMatchRequest(String userId, String deviceType, String version, int moves, String token, int seconds) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.version = version;
        this.moves = moves;
        this.token = token;
        this.seconds = seconds;
    }

    /**
     * Leaves strings null and counts 0; Jackson can use it to build an instance.
     */
    public FinishMatchRequest() {
        this(null, null, null, 0, null, 0);
    }


}
