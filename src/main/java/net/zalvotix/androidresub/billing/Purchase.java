package net.zalvotix.androidresub.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase read from its original JSON: the order id and the product id (sku) sent to the
 * server with the signature.
 */
class Purchase {

    private final String orderId;
    private final String sku;

    /**
     * Throws JSONException when originalJson is not a JSON object. Missing fields read as "".
     */
    Purchase(String itemType, String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
    }

    String getOrderId() {
        return orderId;
    }

    String getSku() {
        return sku;
    }
}
