/*
 * Holds the schedule payload that Jackson binds from the JSON keys "items" and "nextBigPrize". The
 * package-private no-argument constructor leaves both fields null, and Jackson then fills them
 * through the annotated fields.
 */
package net.zalvotix.androidresub.megabonus.data.shedule;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ScheduleDataRo {
    @JsonProperty("nextBigPrize")
    private ScheduleItemRo nextBigPrize;
    @JsonProperty("items")
    private List<ScheduleItemRo> items;

    ScheduleDataRo() {
        this(null, null);
    }

    public ScheduleDataRo(final List<ScheduleItemRo> items, final ScheduleItemRo nextBigPrize) {
        this.items = items;
        this.nextBigPrize = nextBigPrize;
    }

    public List<ScheduleItemRo> getItems() {
        return items;
    }

    public ScheduleItemRo getNextBigPrize() {
        return nextBigPrize;
    }
}
