/*
 * Response object whose isSuccess returns the subscribeSuccess flag of the nested "data" object.
 */
package net.zalvotix.androidresub.billing;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ValidateSubscriptionRo {
    /**
     * Throws NullPointerException while data is null, such as when the response had no "data"
     * object.
     */
    public boolean isSuccess() {
        return data.subscribeSuccess;
    }

    private static class Data {
        @JsonProperty("subscribeSuccess")
        boolean subscribeSuccess;
    }

    @JsonProperty("data")
    private Data data;

    ValidateSubscriptionRo() {
        this(null);
    }

    ValidateSubscriptionRo(final Data data) {
        this.data = data;
    }
}
