package net.zalvotix.androidresub.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.annimon.stream.Optional;

import java.util.List;

import net.zalvotix.androidresub.iap.DeveloperPayload;

/**
 * Wraps in-app billing for callers; results come back through the listeners set below, not through
 * return values.
 */
public interface BillingBridge {

    /**
     * Notify if SKU details were found
     * If SKU details weren't found, returns empty optional
     */
    interface SkuDetailsListener {
        /**
         * Receives an empty Optional when the query fails. A present Optional may still hold an
         * empty list.
         */
        void onSkuDetails(Optional<List<SkuDetails>> skuDetails);
    }

    /**
     * Purchases have been updated, notify client with new purchases
     */
    interface PurchaseUpdateListener {
        /**
         * The purchase list is passed on exactly as received from the billing client, so the
         * listener must handle null itself.
         */
        void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases);
    }

    /**
     * Consume request has completed successfully
     */
    interface ConsumeResponseListener {
        /**
         * Fires once for each successfully consumed purchase, without saying which one.
         */
        void onConsumeResponse();
    }

    /**
     * Call this method to set SkuDetailsListener
     */
    void setSkuDetailsListener(SkuDetailsListener skueDetailsListener);

    /**
     * Call this method to set PurchaseUpdateListener
     */
    void setPurchaseUpdateListener(PurchaseUpdateListener purchaseUpdateListener);

    /**
     * Call this method to set ConsumeResponseListener
     */
    void setConsumeResponseListener(ConsumeResponseListener consumeResponseListener);

    /**
     * Call this method to initiate in-app purchase process
     */
    void initiatePurchaseFlow(SkuDetails skuDetails, DeveloperPayload developerPayload);

    /**
     * Call this method to initiate in-app purchase process
     */
    void initiatePurchaseFlow(String skuId, DeveloperPayload developerPayload);

    /**
     * Call this method to restore purchases
     */
    void purchasesForceRestore();

    /**
     * Releases the billing connection and listeners
     */
    void dispose();
}
