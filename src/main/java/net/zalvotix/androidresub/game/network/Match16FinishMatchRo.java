/*
 * Wraps the finish-match payload together with the status held by BaseRo; Match16Api.finishMatch
 * emits it.
 */
package net.zalvotix.androidresub.game.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.season.model.BaseRo;

public class Match16FinishMatchRo extends BaseRo {

    @JsonProperty("data")
    private final Match16FinishMatchDataRo data;

    Match16FinishMatchRo(Status status, Match16FinishMatchDataRo data) {
        super(status);
        this.data = data;
    }

    /**
     * Passes null status and null data; a response without a data key leaves getData returning
     * null.
     */
    public Match16FinishMatchRo() {
        this(null, null);
    }

    public Match16FinishMatchDataRo getData() {
        return data;
    }

    /**
     * Prints only data, not the inherited status.
     */
    @Override
    public String toString() {
        return "Match16FinishMatchRo{" +
                "data=" + data +
                '}';
    }
}
