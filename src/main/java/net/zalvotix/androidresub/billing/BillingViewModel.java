/*
 * Bridges BillingBridge callbacks to LiveData for the UI: the constructor registers listeners that
 * post purchase results, a false progress flag after consumption, and SKU detail lists, which
 * observers read through the getter methods. initiatePurchaseFlow starts a purchase by code and
 * then swaps in a SKU-details listener that launches the flow with the first SKU found. onCleared
 * disposes the bridge and nulls it, after which initiatePurchaseFlow does nothing.
 */
package net.zalvotix.androidresub.billing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;

import net.zalvotix.androidresub.iap.DeveloperPayload;

/**
 * View model for in-app purchases.
 */
public class BillingViewModel extends ViewModel {

    /**
     * Each mutable holder is private and exposed only through its read-only LiveData twin;
     * postValue is used throughout, so the bridge may call back from any thread.
     */
    private MutableLiveData<BillingResult> _liveData = new MutableLiveData<>();
    private LiveData<BillingResult> liveData = _liveData;

    private MutableLiveData<Boolean> _progressLiveData = new MutableLiveData<>();
    private LiveData<Boolean> progressLiveData = _progressLiveData;

    private MutableLiveData<Optional<List<SkuDetails>>> _skuDetails = new MutableLiveData<>();
    private LiveData<Optional<List<SkuDetails>>> skuDetails = _skuDetails;

    private BillingBridge billingBridge;

    /**
     * Package-private; created via the Factory.
     */
    BillingViewModel(final BillingBridge billingBridge) {
        this.billingBridge = billingBridge;
        this.billingBridge.setPurchaseUpdateListener((response, list) -> _liveData.postValue(response));
        this.billingBridge.setConsumeResponseListener(() -> _progressLiveData.postValue(false));
        this.billingBridge.setSkuDetailsListener(list -> _skuDetails.postValue(list));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Release the BillingBridge when this ViewModel is cleared.
        if (billingBridge != null) {
            billingBridge.dispose();
            billingBridge = null;
        }
    }

    public LiveData<Boolean> getProgressSubject() {
        return progressLiveData;
    }

    public void initiatePurchaseFlow(String iapCode, final DeveloperPayload developerPayload) {
        if(billingBridge == null){
            return;
        }
        billingBridge.initiatePurchaseFlow(iapCode, developerPayload);
        // Replaces the constructor's SKU listener, so from here on SKU results no longer reach
        // skuDetailsSubject; an empty or absent list posts progress false, otherwise progress true
        // is posted and the first SkuDetails starts the flow.
        billingBridge.setSkuDetailsListener(skuDetails ->
        {
            skuDetails.stream()
                    .flatMap(Stream::ofNullable)
                    .findFirst()
                    .ifPresentOrElse(it ->
                            {
                                _progressLiveData.postValue(true);
                                billingBridge.initiatePurchaseFlow(it, developerPayload);
                            }
                            , () -> _progressLiveData.postValue(false));
        });
    }

    public LiveData<Optional<List<SkuDetails>>> skuDetailsSubject() {
        return skuDetails;
    }

    public LiveData<BillingResult> billingSubject() {
        return liveData;
    }

}
