/*
 * Top-level JSON response that holds a MegaBonusDataRo payload under "data" and a Status read from
 * the "statusDTO" key.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class MegaBonusRo {

    @JsonProperty("data")
    private final MegaBonusDataRo data;

    @JsonProperty("statusDTO")
    private final Status status;

    MegaBonusRo(final MegaBonusDataRo data,
                final Status status) {
        this.data = data;
        this.status = status;
    }

    /**
     * Public no-argument constructor used for deserialization, so both fields stay null until the
     * JSON supplies them.
     */
    public MegaBonusRo() {
        this(null, null);
    }

    public MegaBonusDataRo getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "MegaBonusRo{" +
                "data=" + data +
                ", status=" + status +
                '}';
    }
}
