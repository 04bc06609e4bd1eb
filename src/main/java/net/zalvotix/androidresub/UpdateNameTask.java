package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Call with() before execute(). The name is held in a field, so one instance handles one request
 * at a time.
 */
public class UpdateNameTask extends UseCase<UpdateNameResponseModel> {

    private final Api api;
    private String name;

    public UpdateNameTask(Api api) {
        this.api = api;
    }

    public UpdateNameTask with(String name) {
        this.name = name;
        return this;
    }

    @Override
    protected UpdateNameResponseModel request() throws IOException {
        return api.updateFullname(name);
    }

    /**
     * The "data" of a recent mobile account check: result tells whether a recent request exists,
     * phoneNumber is the number it was made with.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PhoneData {

        @JsonProperty("phoneNumber")
        private String phoneNumber;

        @JsonProperty("result")
        private boolean result;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public boolean isResult() {
            return result;
        }
    }
}
