/*
 * Wraps the user-state payload together with the status held by BaseRo; Match16Api.user emits it.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.season.model.BaseRo;

public class Match16UserRo extends BaseRo {

    @JsonProperty("data")
    private final Match16UserDataRo data;

    Match16UserRo(Status status, Match16UserDataRo data) {
        super(status);
        this.data = data;
    }

    /**
     * Passes null status and data for Jackson; data stays null if the response lacks it.
     */
    public Match16UserRo() {
        this(null, null);
    }

    public Match16UserDataRo getData() {
        return data;
    }

}
