/*
 * Top-level reply of the prize-list request. Jackson binds the "data" key to the schedule payload
 * and the "statusDTO" key to a Status. The public no-argument constructor starts both as null for
 * binding.
 */
package net.zalvotix.androidresub.megabonus.data.shedule;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class ScheduleRo {
    @JsonProperty("data")
    private ScheduleDataRo data;
    @JsonProperty("statusDTO")
    private Status status;

    public ScheduleRo() {
        this(null, null);
    }

    ScheduleRo(final ScheduleDataRo data, final Status status) {
        this.data = data;
        this.status = status;
    }

    public ScheduleDataRo getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }
}
