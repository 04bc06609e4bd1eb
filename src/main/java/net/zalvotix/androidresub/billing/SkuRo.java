/*
 * Jackson response object: "data" carries the SKU string returned by getSku and "statusDTO" a
 * status; the public no-arg constructor leaves both null.
 */
package net.zalvotix.androidresub.billing;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class SkuRo {
    @JsonProperty("data")
    private final String data;

    @JsonProperty("statusDTO")
    private final Status status;

    SkuRo(final String data, final Status status) {
        this.data = data;
        this.status = status;
    }

    public SkuRo() {
        this(null, null);
    }

    String getSku() {
        return data;
    }
}
