/*
 * Holds one immutable prize record read from JSON: a prize id, a cash amount, a status string and
 * a time-left value, with no setters. Jackson builds it through the public no-arg constructor,
 * which seeds TIMER status and zeros. It then writes the annotated final fields directly from the
 * keys prizeid, cash, status and timeleft. isTimer and isSelect compare the status against the two
 * string constants.
 */
package net.zalvotix.androidresub.model.common;

import androidx.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Sweeps {

    /**
     * Android lint checks this only at compile time; at run time, status can still hold any string
     * the JSON supplies, or null.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TIMER, SELECT})
    public @interface Status{}
    public static final String TIMER = "TIMER";
    public static final String SELECT = "SELECT";

    @JsonProperty("prizeid")
    private final long prizeId;

    @JsonProperty("cash")
    private final int cash;

    @JsonProperty("status")
    private final @Status String status;

    @JsonProperty("timeleft")
    private final long timeleft;

    /**
     * Gives defaults for any key the JSON omits; for example, input with only cash 5 yields
     * prizeId 0, status TIMER and timeleft 0.
     */
    public Sweeps() {
        this(0, 0, TIMER, 0);
    }

    private Sweeps(final long prizeId, final int cash, @Status String status, final long timeleft) {
        this.prizeId = prizeId;
        this.cash = cash;
        this.status = status;
        this.timeleft = timeleft;
    }

    public long getPrizeId() {
        return prizeId;
    }

    public int getCash() {
        return cash;
    }

    public @Status String getStatus() {
        return status;
    }

    public long getTimeleft() {
        return timeleft;
    }

    public boolean isTimer() {
        // Calling equals on the constant returns false instead of throwing when status is null or
        // an unknown string.
        return TIMER.equals(status);
    }

    public boolean isSelect() {
        return SELECT.equals(status);
    }

    @Override
    public String toString() {
        return "Sweeps{" +
                "prizeId=" + prizeId +
                ", cash=" + cash +
                ", status='" + status + '\'' +
                ", timeleft=" + timeleft +
                '}';
    }
}
