/*
 * Response model whose JSON 'data' member Jackson binds to an UpdateNameTask.PhoneData, exposed
 * through the IResponseWithPhone getter.
 */
package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneResponseModel extends BaseResponseModel implements IResponseWithPhone{
    private UpdateNameTask.PhoneData data;

    @JsonProperty("data")
    @Override
    public UpdateNameTask.PhoneData getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(UpdateNameTask.PhoneData phoneData) {
        this.data = phoneData;
    }
}
