/*
 * Jackson binding for the body returned by the spin-data check: the JSON "data" object fills check
 * and "statusDTO" fills status. Unknown JSON fields are skipped instead of failing the parse.
 */
package net.zalvotix.androidresub.data.source.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

/**
 * Response Model from calling checkSpinData on the API
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckSpinDataResponseModel {

    private CheckSpinDataModel check;
    private Status status;

    @JsonProperty("data")
    public CheckSpinDataModel getData() {
        return check;
    }

    @JsonProperty("data")
    public void setData(CheckSpinDataModel check) {
        this.check = check;
    }

    @JsonProperty("statusDTO")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("statusDTO")
    public void setStatus(Status status) {
        this.status = status;
    }

}
