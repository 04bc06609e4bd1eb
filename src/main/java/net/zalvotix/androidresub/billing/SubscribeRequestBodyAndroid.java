/*
 * Request body that Jackson writes with five string fields under the annotated names: version,
 * userId, purchaseToken, orderId and productId. Every field is final and set only through the
 * constructor.
 */
package net.zalvotix.androidresub.billing;

import com.fasterxml.jackson.annotation.JsonProperty;

class SubscribeRequestBodyAndroid {
    @JsonProperty("version")
    private final String version;
    @JsonProperty("userId")
    private final String userId;
    @JsonProperty("purchaseToken")
    private final String purchaseToken;
    @JsonProperty("orderId")
    private final String orderId;
    @JsonProperty("productId")
    private final String productId;

    SubscribeRequestBodyAndroid(String version, String userId, String purchaseToken, String orderId, String productId) {
        this.version = version;
        this.userId = userId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.productId = productId;
    }

    /**
     * Leaves every field null.
     */
    public SubscribeRequestBodyAndroid() {
        this(null, null, null, null, null);
    }
}
