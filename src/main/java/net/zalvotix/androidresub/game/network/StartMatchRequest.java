/*
 * Builds the JSON body that Match16Api.startMatch posts: user, device, app version and the
 * requested constructor settings.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StartMatchRequest {

    @JsonProperty("userId")
    final String userId;

    @JsonProperty("deviceType")
    final String deviceType;

    @JsonProperty("version")
    final String version;

    /**
     * Serialized under the key construct, although the Java field is named constructRo.
     */
    @JsonProperty("construct")
    final ConstructRo constructRo;

    public StartMatchRequest(String userId, String deviceType, String version, ConstructRo constructRo) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.version = version;
        this.constructRo = constructRo;
    }

    /**
     * Package-private, so code outside this package must supply all four values.
     */
    StartMatchRequest() {
        this(null, null, null, null);
    }
}
