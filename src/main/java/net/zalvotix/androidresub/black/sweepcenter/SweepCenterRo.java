package net.zalvotix.androidresub.black.sweepcenter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Reply of the sweeps schedule: the sweep items under "data". A missing key leaves it null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SweepCenterRo {

    @JsonProperty("data")
    public List<SweepCenterItemRo> data;
}
