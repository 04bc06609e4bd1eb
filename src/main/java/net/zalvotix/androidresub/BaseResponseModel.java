package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.model.common.Status;

/**
 * Base for the ApiImpl replies: the status under "statusDTO" (as in the other ApiImpl models) and
 * the user under "user". The status is bound through the field, so subclasses may name a setter
 * setStatus for their own "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BaseResponseModel extends BaseUserModel implements IResponse {

    @JsonProperty("statusDTO")
    private Status status;

    @JsonProperty("statusDTO")
    @Override
    public Status getStatus() {
        return status;
    }
}
