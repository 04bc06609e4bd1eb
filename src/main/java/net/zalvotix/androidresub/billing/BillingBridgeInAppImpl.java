/*
 * Connects to Google Play Billing for in-app products, loads details for the configured SKUs,
 * launches purchases, and sends each purchased item to the backend for verification before
 * consuming it. The object is the listener for its own BillingClient. A successful first setup
 * loads SKU details and the owned purchases. Both purchase updates and queried purchases go
 * through processPurchases, which verifies them on an IO thread and then requests consumption.
 * Every billing request passes through safeInvokeRequest, which runs it at once when
 * isServiceConnected is true and otherwise reconnects first; results reach callers through three
 * optional listeners, and analytics events are sent for each billing callback.
 */
package net.zalvotix.androidresub.billing;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalyticsAPI;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.billing.VerifyPurchaseResponseModel;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.util.RxLogger;
import net.zalvotix.androidresub.util.StreamExt;

import org.json.JSONException;

public class BillingBridgeInAppImpl implements BillingBridge, PurchasesUpdatedListener,
                                        BillingClientStateListener,
                                        SkuDetailsResponseListener,
                                        com.android.billingclient.api.ConsumeResponseListener, LifecycleObserver {

    private static final String LOG_TAG = "BillingBridge";
    /**
     * Holds the verification chains started by processPurchases.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private BillingClient billingClient;
    /**
     * Set by the setup, disconnect and response callbacks; safeInvokeRequest reads it to decide
     * whether a request runs at once or waits for a new connection.
     */
    private boolean isServiceConnected;
    /**
     * SKU ids queried as in-app products once setup succeeds; they are lowercased before the
     * query.
     */
    private final List<String> skues;

    private final BillingApi billingApi;
    /**
     * Cache of the last successful SKU details response, replaced whole each time; the
     * copy-on-write list lets lookups in initiatePurchaseFlow iterate while a billing callback
     * refills it.
     */
    private final List<SkuDetails> skuDetailsList = new CopyOnWriteArrayList<>(new ArrayList<>());

    private SkuDetailsListener skuDetailsListener;
    private PurchaseUpdateListener purchaseUpdateListener;
    private ConsumeResponseListener consumeResponseListener;

    private final InAnalyticsAPI billingAnalytics;

    /**
     * SKU id, price text, currency and amount of the last purchase started by SKU id; they feed
     * the revenue event in onPurchasesUpdated and keep their initial values when purchases are
     * only started with SkuDetails.
     */
    private String skuDetails;
    private String skuPrice;
    /**
     * Payload of the most recent purchase flow, read on the IO thread during verification and sent
     * with every purchase verified after it was set.
     */
    private AtomicReference<DeveloperPayload> developerPayloadRef = new AtomicReference<>();

    private String skuCurrencyCode = "USD";
    private double skuPriceDollars = 0.0;

    /**
     * Activity used to launch the billing flow; dispose() clears it.
     */
    private Activity activityWeakReference;

    /**
     * Passing this object as the state listener means a successful first setup runs
     * onBillingSetupFinished, which loads SKU details and owned purchases; the activity itself is
     * kept only for launching purchases.
     */
    BillingBridgeInAppImpl(final Activity activity,
                           final BillingApi billingApi,
                           final List<String> skues,
                           final InAnalyticsAPI billingAnalytics) {
        this.activityWeakReference = activity;
        this.billingApi = billingApi;
        this.skues = skues;
        this.billingAnalytics = billingAnalytics;
        this.billingClient = createBillingClientInternal(activity);

        this.billingClient.startConnection(this);
    }

    private BillingClient createBillingClientInternal(Activity activity) {
        // The builder gets the application context. Pending purchases are allowed, but
        // processPurchases keeps only those in the PURCHASED state, so pending ones are neither
        // verified nor consumed yet.
        return BillingClient.newBuilder(activity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    @Override
    public void setPurchaseUpdateListener(PurchaseUpdateListener purchaseUpdateListener) {
        this.purchaseUpdateListener = purchaseUpdateListener;
    }

    @Override
    public void setSkuDetailsListener(SkuDetailsListener skueDetailsListener) {
        this.skuDetailsListener = skueDetailsListener;
    }

    @Override
    public void setConsumeResponseListener(ConsumeResponseListener consumeResponseListener) {
        this.consumeResponseListener = consumeResponseListener;
    }

    /**
     * Reconnects with a one-off listener, so the class's own onBillingSetupFinished (SKU loading,
     * owned-purchase query, setup analytics) does not run on these reconnects. The deferred
     * request runs only on an OK setup; any other result drops it, and with no client the request
     * is dropped without trying.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        if (billingClient == null) {
            isServiceConnected = false;
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null) {
                        final int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            isServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    isServiceConnected = false;
                }
            });
    }

    /**
     * Results arrive in onSkuDetailsResponse, which refills skuDetailsList and notifies the SKU
     * listener.
     */
    private void querySkuDetailsAsync(final String skuType, final List<String> skuId) {
        safeInvokeRequest(() -> {
            final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuId)
                .setType(skuType)
                .build();

            if (billingClient != null) {
                billingClient.querySkuDetailsAsync(params, BillingBridgeInAppImpl.this);
            }
        });
    }

    /**
     * The payload is stored before launching so that verifying the resulting purchase can send it.
     * The launch outcome comes back through onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final DeveloperPayload developerPayload) {
        safeInvokeRequest(() -> {

            developerPayloadRef.set(developerPayload);
            billingAnalytics.sendOnInitPurchaseFlow(skuDetails);

            final BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            if (billingClient != null) {
                billingClient.launchBillingFlow(activityWeakReference, params);
            }
        });
    }

    @Override
    public void initiatePurchaseFlow(String skuId, DeveloperPayload developerPayload) {

        // Matches the SKU id ignoring case, which fits the lowercased ids queried at setup; if
        // details have not loaded yet or no SKU matches, nothing is launched and no listener is
        // called.
        Optional<SkuDetails> skuDetailsOptional  = Stream.ofNullable(skuDetailsList)
                .filter(s -> skuId.equalsIgnoreCase(s.getSku()))
                .findFirst();

        // Keeps the price for the revenue event; getPriceAmountMicros is in millionths of the
        // currency unit, so 1990000 becomes 1.99 in skuPriceDollars.
        skuDetailsOptional.executeIfPresent(s -> {
            skuDetails =  s.getSku();
            skuPrice = s.getPrice();
            skuCurrencyCode = s.getPriceCurrencyCode();
            skuPriceDollars = s.getPriceAmountMicros()/1e6;
        });

        skuDetailsOptional.executeIfPresent(s -> initiatePurchaseFlow(s, developerPayload));
    }

    @Override
    public void purchasesForceRestore() {
        queryPurchasesAsync();
    }

    /**
     * Runs on the lifecycle ON_DESTROY event when this object is registered as a lifecycle
     * observer, and can also be called directly.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void dispose() {
        //close the connection
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            isServiceConnected = false;
        }

        // Clearing the listeners keeps billing callbacks that arrive after disposal from reaching
        // the caller.
        consumeResponseListener = null;
        purchaseUpdateListener = null;
        skuDetailsListener = null;
        if(activityWeakReference != null)
        {
            activityWeakReference = null;
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult != null) {
            final int responseCode = billingResult.getResponseCode();

            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    // Purchases are queued for server verification and consumption on the IO
                    // thread, while the listener is called straight away, so it runs before
                    // verification finishes.
                    processPurchases(Stream.ofNullable(purchases).collect(Collectors.toSet()));

                    if (purchaseUpdateListener != null) {
                        purchaseUpdateListener.onPurchasesUpdated(billingResult, purchases);
                    }

                    // Revenue is reported only after a purchase was started by SKU id, since only
                    // that path sets these fields; the values are those of the last such purchase.
                    if (skuDetails != null && skuPrice != null) {

                        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                        adjustEvent.setRevenue(skuPriceDollars, skuCurrencyCode);
                        Adjust.trackEvent(adjustEvent);

                    }
                    break;

                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    isServiceConnected = false;
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    billingAnalytics.sendWhenUserCanceledPurchase();
                    break;

                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Re-reads the owned purchases so the already owned item goes through
                    // verification and consumption.
                    queryPurchasesSync();
                    break;

                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                default:
                    billingAnalytics.sendOnFailedPurchase();
            }
        }
        // These two analytics calls run for every callback, including one with a null
        // billingResult.
        billingAnalytics.sendOnPurchaseSkuAndAmount(purchases);
        billingAnalytics.sendOnFinishPurchase(billingResult);
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        if (billingResult != null) {
            final int responseCode = billingResult.getResponseCode();

            // Only OK and SERVICE_DISCONNECTED change state; any other code leaves
            // isServiceConnected as it was and only sends the setup analytics.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    isServiceConnected = false;
                    break;

                case BillingClient.BillingResponseCode.OK:
                    isServiceConnected = true;
                    querySkuDetailsAsync(BillingClient.SkuType.INAPP, Stream.ofNullable(skues)
                            .map(String::toLowerCase)
                            .collect(Collectors.toList()));
                    // Owned purchases are read at setup so items bought earlier and still owned
                    // are verified and consumed.
                    queryPurchasesSync();
                    break;

            }
        }

        billingAnalytics.sendOnBillingSetupFinished(billingResult);
    }

    @Override
    public void onBillingServiceDisconnected() {
        isServiceConnected = false;
    }

    /**
     * Runs a purchase history query; its callback only reads the response code, so the records go
     * to no listener and not to processPurchases.
     */
    private void queryPurchasesAsync() {
        safeInvokeRequest(() -> {
            if (billingClient != null) {
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchaseHistoryRecordList) -> {
                    if (billingResult != null) {
                        billingResult.getResponseCode();
                    }
                });
            }
        });
    }

    /**
     * queryPurchases returns the owned in-app purchases directly, and they are then processed like
     * a fresh purchase update; the call still waits for a reconnect when the service is not
     * connected.
     */
    private void queryPurchasesSync() {
        safeInvokeRequest(() -> {
            if (billingClient != null) {
                final com.android.billingclient.api.Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (purchasesResult != null) {
                    processPurchases(Stream.ofNullable(purchasesResult.getPurchasesList()).collect(Collectors.toSet()));
                }
            }
        });
    }

    private void processPurchases(final Set<com.android.billingclient.api.Purchase> purchasesResult) {

        // Building the set and filtering to PURCHASED happen inside the chain; the blocking server
        // calls run on the io scheduler and completion is observed on the main thread. A
        // JSONException, IOException or other exception from verification ends the chain and is
        // passed to RxLogger.
        compositeDisposable.add(Maybe.fromCallable(()-> Stream.ofNullable(purchasesResult))
                .map(stream -> stream
                        .filter(p -> p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED)
                        .collect(Collectors.toSet()))
                .flatMapCompletable(purchases -> Completable.create(emitter -> {
                    // Skips the blocking work if the chain was disposed.
                    if (emitter.isDisposed()) {
                        return;
                    }

                    try {
                        handleConsumableWithVerification(purchases);

                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    } catch (Exception ex) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(ex);
                        }
                    }
                }))
                .doOnSubscribe(disposable -> {
                    // Sent once per processPurchases call when the chain is subscribed, even when
                    // no purchase passes the filter.
                    billingAnalytics.sendPurchaseToServer();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> { },
                        RxLogger.throwable()));

    }

    /**
     * Runs on the IO thread and makes one synchronous server call per purchase, so its time grows
     * with the number of purchases.
     */
    private void handleConsumableWithVerification(final Set<com.android.billingclient.api.Purchase> purchases) throws JSONException, IOException {
        // purchases confirmed by the server, ready to be consumed
        List<com.android.billingclient.api.Purchase> consumables = new ArrayList<>();
        for (com.android.billingclient.api.Purchase in_app_purchases : purchases) {

            // Wraps the raw JSON and signature in this package's Purchase to read the order id and
            // SKU sent to the server.
            final Purchase purchase = new Purchase(BillingClient.SkuType.INAPP, in_app_purchases.getOriginalJson(), in_app_purchases.getSignature());
            // The stored payload is sent when it is set and its text is not empty; otherwise a new
            // payload marked PurchaseSource.STORE is sent, which covers purchases found at setup
            // or by a re-query.
            VerifyPurchaseResponseModel purchaseResult = InstrumentedUtil.getApi(ZalvoTixApplication.APP.getApplicationContext()).verifyPurchase(
                    InitializeUtil.getUserId(),
                    InstrumentedUtil.getDeviceId(),
                    in_app_purchases.getSignature(), purchase.getOrderId(),
                    purchase.getSku(), Constants.getVersion(), in_app_purchases.getOriginalJson(), (developerPayloadRef.get() != null && !developerPayloadRef.get().toString().isEmpty())?developerPayloadRef.get():new DeveloperPayload(PurchaseSource.STORE));

            // A purchase counts as verified on SUCCESS, or on a FAILURE whose error is DBERROR
            // with the message Duplicate purchase attempt, so a purchase the server already
            // recorded is still consumed. Any other status, or a null response, leaves it
            // unconsumed.
            if (purchaseResult != null &&
                    (purchaseResult.getStatus().getStatusCode().equals("SUCCESS") ||
                            (purchaseResult.getStatus().getStatusCode().equals("FAILURE") &&
                                    purchaseResult.getStatus().getErrorCode().equals("DBERROR") &&
                                    purchaseResult.getStatus().getErrorMessage().equals("Duplicate purchase attempt")))) {
                consumables.add(in_app_purchases);
            }

            handleConsumablePurchasesAsync(consumables);
        }

    }

    /**
     * Each consume goes through safeInvokeRequest and may wait for a reconnect; the purchase token
     * names the item to consume, and the result arrives in onConsumeResponse.
     */
    private void handleConsumablePurchasesAsync(final List<com.android.billingclient.api.Purchase> consumables) {
        for (final com.android.billingclient.api.Purchase consumable : consumables) {

            safeInvokeRequest(() -> {
                final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(consumable.getPurchaseToken())
                        .build();

                if (billingClient != null) {
                    billingClient.consumeAsync(consumeParams, BillingBridgeInAppImpl.this);
                }
            });
        }
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        if (billingResult != null) {
            final int responseCode = billingResult.getResponseCode();

            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    // Null entries are dropped before caching. The collected list is never null,
                    // so on OK the listener always gets a present Optional, holding an empty list
                    // when no SKU matched.
                    final List<SkuDetails> skuDetails = Stream.ofNullable(skuDetailsList)
                            .filter(StreamExt::isNotNull)
                            .collect(Collectors.toList());

                    this.skuDetailsList.clear();
                    this.skuDetailsList.addAll(skuDetails);

                    if (skuDetailsListener != null) {
                        skuDetailsListener.onSkuDetails(Optional.ofNullable(skuDetails));
                    }
                    break;

                // Marking the service disconnected makes the next request reconnect first; these
                // codes then fall through to report empty details like any other failure.
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    isServiceConnected = false;
                    // fall through
                default:
                    if (skuDetailsListener != null) {
                        skuDetailsListener.onSkuDetails(Optional.empty());
                    }
                    break;

            }
        }
        billingAnalytics.sendOnSkuDetailsResponse(billingResult);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

        if (billingResult != null) {
            final int responseCode = billingResult.getResponseCode();

            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:

                    // Only a successful consume calls the listener, and the purchase token is not
                    // passed on.
                    if (consumeResponseListener != null) {
                        consumeResponseListener.onConsumeResponse();
                    }
                    break;

                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Falls through to the break below; the listed failure codes and any unlisted
                    // code take no action beyond the analytics call.
                    isServiceConnected = false;

                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    break;
            }
        }

        billingAnalytics.sendOnConsumeResponse(billingResult);
    }

    /**
     * The check and the run happen on the calling thread. When not connected, the request is
     * deferred and runs from the setup callback only if reconnection succeeds, so a request can be
     * lost without notice.
     */
    private void safeInvokeRequest(final Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

}
