/*
 * Jackson model for the claim call, reading only the statusDTO object into status and ignoring any
 * other JSON fields.
 */
package net.zalvotix.androidresub.claimingless;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimPrizeResponse {
    @JsonProperty("statusDTO")
    private final Status status;

    ClaimPrizeResponse(final net.zalvotix.androidresub.model.common.Status status) {
        this.status = status;
    }

    /**
     * No-argument constructor for deserialization; status stays null when the JSON has no
     * statusDTO.
     */
    ClaimPrizeResponse() {
        this(null);
    }

    public net.zalvotix.androidresub.model.common.Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ClaimPrizeResponse{" +
                "status=" + status +
                '}';
    }
}
