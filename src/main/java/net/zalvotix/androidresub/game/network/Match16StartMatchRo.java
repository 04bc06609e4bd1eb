/*
 * Wraps the start-match payload together with the status held by BaseRo; Match16Api.startMatch
 * emits it.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.season.model.BaseRo;

public class Match16StartMatchRo extends BaseRo {

    @JsonProperty("data")
    private final Match16StartMatchDataRo data;

    Match16StartMatchRo(Status status, Match16StartMatchDataRo data) {
        super(status);
        this.data = data;
    }

    /**
     * Passes null status and null data; a response without a data key leaves getData returning
     * null.
     */
    public Match16StartMatchRo() {
        this(null, null);
    }

    public Match16StartMatchDataRo getData() {
        return data;
    }

    /**
     * Prints only data, not the inherited status.
     */
    @Override
    public String toString() {
        return "Match16StartMatchRo{" +
                "data=" + data +
                '}';
    }
}
