package net.zalvotix.androidresub.data.source.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.apis.SpinData;
import net.zalvotix.androidresub.model.common.User;

/**
 * The "data" of a spin data check: the user after the last spin and that spin's data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckSpinDataModel {

    @JsonProperty("user")
    private User user;

    @JsonProperty("spinData")
    private SpinData.Data spinData;

    public User getUser() {
        return user;
    }

    public SpinData.Data getSpinData() {
        return spinData;
    }
}
