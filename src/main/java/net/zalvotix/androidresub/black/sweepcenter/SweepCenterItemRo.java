/*
 * Jackson-mapped form of a sweepstake entry with the same eight fields as SweepCenterItem, held as
 * public fields. Name checks map the raw name to display labels. Equality and toString cover every
 * field except hidden and hiddenMessage.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * NON_NULL drops null fields, such as an unset name or hiddenMessage, when serializing; primitive
 * fields are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SweepCenterItemRo {

    @JsonProperty("start")
    public long start;

    @JsonProperty("end")
    public long end;

    @JsonProperty("name")
    public String name;

    @JsonProperty("entries")
    public long entries;

    @JsonProperty("cash")
    public long cash;

    @JsonProperty("timerLeft")
    public long timerLeft;

    @JsonProperty("hidden")
    public boolean hidden;

    @JsonProperty("hiddenMessage")
    public String hiddenMessage;

    SweepCenterItemRo(final long start, final long end, final String name, final long entries, final long cash,
        final long timerLeft, final boolean hidden, final String hiddenMessage) {
        this.start = start;
        this.end = end;
        this.name = name;
        this.entries = entries;
        this.cash = cash;
        this.timerLeft = timerLeft;
        this.hidden = hidden;
        this.hiddenMessage = hiddenMessage;
    }

    /**
     * No-argument constructor that lets Jackson create the object before it fills the fields.
     */
    public SweepCenterItemRo() {
        this(0, 0, null, 0, 0, 0, false, null);
    }

    /**
     * Sets only name and entries and leaves the times, cash and timer at zero.
     */
    public SweepCenterItemRo(final String name, final long entries) {
        this(0, 0, name, entries, 0, 0, false, null);
    }

    public boolean isIWPremium() {
        return name.intern() == "premium";
    }

    public boolean isIWClassic() {
        return name.intern() == "classic";
    }

    /**
     * Each of these checks throws on a null name; intern makes == behave like equals against the
     * literal.
     */
    public boolean isSeason() {
        return name.intern() == "superly";
    }

    /**
     * isMonthly is true for the name weekly and isSeason for superly, so getMappedSweepStakeName
     * labels them Monthly and Season.
     */
    public boolean isMonthly() {
        return name.intern() == "weekly";
    }

    public boolean isDaily() {
        return name.intern() == "daily";
    }

    /**
     * Checks run in order, and any unmatched name, such as multi or daily, falls through to Daily.
     */
    public String getMappedSweepStakeName() {
        if (isIWPremium()) return "Premium";
        else if (isIWClassic()) return "Classic";
        else if (isSeason()) return "Season";
        else if (isMonthly()) return "Monthly";
        else return "Daily";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SweepCenterItemRo ro = (SweepCenterItemRo) o;

        // hidden and hiddenMessage are not compared, which matches hashCode, since it hashes the
        // same six fields.
        return new EqualsBuilder()
            .append(start, ro.start)
            .append(end, ro.end)
            .append(name, ro.name)
            .append(entries, ro.entries)
            .append(cash, ro.cash)
            .append(timerLeft, ro.timerLeft)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(start)
            .append(end)
            .append(name)
            .append(entries)
            .append(cash)
            .append(timerLeft)
            .toHashCode();
    }

    @Override
    public String toString() {
        return "SweepCenterRo{" +
            "start=" + start +
            ", end=" + end +
            ", name='" + name + '\'' +
            ", entries=" + entries +
            ", cash=" + cash +
            ", timerLeft=" + timerLeft +
            '}';
    }
}
