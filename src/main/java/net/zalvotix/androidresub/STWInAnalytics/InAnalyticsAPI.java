/*
 * Turns billing-flow milestones into named analytics events with a string value and hands each one
 * to the application's service as a one-shot action. Methods that take a result build the value
 * from its response code, and several hooks send nothing.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.service.actions.SendStWAnaliticsActionOneShot;

public class InAnalyticsAPI
{

    private static final String TAG = "InAnalyticsAPI";

    /**
     * Writes the pair to logcat before queuing it with ZalvoTixApplication.sendActionToService.
     */
    private static void logEvent(final String event, final String val) {
        Log.d(TAG, "logEvent: " + event + " " + val);
        ZalvoTixApplication.sendActionToService(new SendStWAnaliticsActionOneShot(event, val));
    }

    /**
     * Only the first SKU goes into the value, e.g. "OrderId-<id>-SKU-<sku>-Result-Success"; an
     * empty SKU list would throw IndexOutOfBoundsException from get(0).
     */
    public void sendOnSubscriptionValidate(final Purchase purchase, boolean success) {
        if (purchase == null)
            return;
        if (success)
            logEvent("GetPurchaseFromServer", "OrderId-" + purchase.getOrderId() + "-SKU-" + purchase.getSkus().get(0) + "-Result-Success");
        else
            logEvent("GetPurchaseFromServer", "OrderId-" + purchase.getOrderId() + "-SKU-" + purchase.getSkus().get(0) + "-Result-Failed");
    }

    public void sendOnPurchaseSkuAndAmount(final List<Purchase> purchases) {

    }
    public void sendOnBillingSetupFinished(final BillingResult billingResult) {
        if (billingResult != null)
        {
            String val = ((Integer)billingResult.getResponseCode()).toString();
        }
    }
    public void sendOnSkuDetailsResponse(final BillingResult billingResult) {
    }
    /**
     * A null result still sends the event, with value "ResultCode-null"; otherwise a response code
     * of 0 gives "ResultCode-0".
     */
    public void sendOnFinishPurchase(final BillingResult billingResult) {
        logEvent("FinishPurchase", "ResultCode-" + (billingResult == null ? "null" : ((Integer)billingResult.getResponseCode()).toString()));
    }
    public void sendOnConsumeResponse(final BillingResult billingResult) {
    }
    public void sendWhenUserCanceledPurchase() {
        logEvent("FailedPurchase", "User canceled the purchase");
    }
    public void sendOnFailedPurchase() {
        logEvent("FailedPurchase", "ERROR | BILLING_ERROR");
    }
    /**
     * Sends nothing when skuDetails is null.
     */
    public void sendOnInitPurchaseFlow(final SkuDetails skuDetails) {
        if (skuDetails == null)
            return;
        logEvent("StartPurchase", skuDetails.getSku());
    }
    public void sendPurchaseToServer() {
        logEvent("SendPurchaseToServer", "");
    }
}
