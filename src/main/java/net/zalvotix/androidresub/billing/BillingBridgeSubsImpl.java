/*
 * Connects an Activity to Google Play Billing for subscriptions. The constructor opens a
 * BillingClient connection, and a successful setup loads SkuDetails for the configured SKUs and
 * runs a cached purchase query. Purchase results arrive in onPurchasesUpdated, which acknowledges
 * every returned purchase and sends the auto-renewing PURCHASED ones one by one to the backend for
 * validation. It then consumes those the backend accepts and reports to InAnalyticsAPI, the
 * registered listeners and Adjust. Nearly every client request goes through safeInvokeRequest,
 * which runs it at once while isServiceConnected is true and otherwise reconnects first. dispose,
 * bound to ON_DESTROY, ends the connection, clears pending Rx work and drops the listeners and the
 * Activity.
 */
package net.zalvotix.androidresub.billing;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.STWInAnalytics.InAnalyticsAPI;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.util.RxLogger;
import net.zalvotix.androidresub.util.StreamExt;

/**
 * Serves as its own listener for purchase updates, setup state, SKU details and consume results,
 * so each callback below is wired either into the client built in createBillingClientInternal or
 * passed along with a single request.
 */
public class BillingBridgeSubsImpl implements BillingBridge, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, com.android.billingclient.api.ConsumeResponseListener, LifecycleObserver {

    private static final String LOG_TAG = "LOG_TAG";

    /**
     * Only dispose sets this to null, and only when the client was ready; every use checks for
     * null, so requests made after dispose do nothing.
     */
    private BillingClient billingClient;

    private final BillingApi billingApi;

    /**
     * SKU ids queried as subscriptions once setup succeeds; Stream.ofNullable turns a null list
     * into an empty query list.
     */
    private final List<String> skues;

    private final InAnalyticsAPI billingAnalytics;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private PurchaseUpdateListener purchaseUpdateListener;
    private SkuDetailsListener skuDetailsListener;
    private ConsumeResponseListener consumeResponseListener;

    /**
     * Holds the latest SkuDetails from onSkuDetailsResponse and is replaced on each OK response;
     * initiatePurchaseFlow(String) searches it, so that overload does nothing until the first
     * response has arrived.
     */
    private final List<SkuDetails> skuDetailsList = new CopyOnWriteArrayList<>(new ArrayList<>());
    private AtomicReference<DeveloperPayload> developerPayloadRef = new AtomicReference<>();

    /**
     * These four fields are copied from the matched SkuDetails in initiatePurchaseFlow(String) and
     * are read only by the Adjust tracking in onPurchasesUpdated; the SkuDetails overload leaves
     * them as they were.
     */
    private String skuDetails;
    private String skuPrice;
    private String skuCurrencyCode = "USD"; // <- make sure that some default currency code is set here
    private long skuPriceMicros = 0; // set to "0" by default

    /**
     * Overwritten per purchase by subscriptionValidateViaBackend and consumeAsync, so these hold
     * values from the last purchase those steps handled; onPurchasesUpdated passes them to Adjust.
     */
    private String purchaseToken = null;
    private String orderID = null;

    /**
     * Set true only by a setup result of OK, and set false on disconnect callbacks or disconnect
     * codes; safeInvokeRequest reads it to decide whether to reconnect before a request.
     */
    private boolean isServiceConnected;
    /**
     * launchBillingFlow needs an Activity, so it is kept here until dispose sets it to null.
     */
    private Activity activityWeakReference;

    /**
     * Builds the client and starts connecting with this object as the listener, so
     * onBillingSetupFinished below starts the SKU and purchase queries; no request is made before
     * that callback.
     */
    BillingBridgeSubsImpl(
            final Activity activity,
            final BillingApi billingApi,
            final List<String> skues,
            final InAnalyticsAPI billingAnalytics
    ) {
        this.activityWeakReference = activity;
        this.billingApi = billingApi;
        this.skues = skues;
        this.billingAnalytics = billingAnalytics;

        this.billingClient = createBillingClientInternal(activity);
        billingClient.startConnection(this);
    }

    private BillingClient createBillingClientInternal(Activity activity) {
        // Built from the application context rather than the Activity. The Play Billing library
        // requires enablePendingPurchases before build, and setListener routes every purchase
        // update to onPurchasesUpdated.
        return BillingClient.newBuilder(activity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    @Override
    public void setPurchaseUpdateListener(PurchaseUpdateListener purchaseUpdateListener) {
        this.purchaseUpdateListener = purchaseUpdateListener;
    }

    /**
     * Returns false once the client is gone; otherwise it is true only when Play answers OK for
     * the SUBSCRIPTIONS feature.
     */
    boolean isSubscriptionSupported() {
        if (billingClient == null) {
            return false;
        }
        final int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        return responseCode == BillingResponseCode.OK;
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
     * Connects with its own one-off listener instead of this object, so a success runs only the
     * pending request and does not repeat the initial SKU and purchase queries. On any setup code
     * other than OK the request is dropped and isServiceConnected is left unchanged.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        if (billingClient == null) {
            // With no client there is nothing to connect, so the pending request is discarded.
            isServiceConnected = false;
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult != null) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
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
     * The answer arrives in onSkuDetailsResponse, because this object is passed as the listener.
     */
    private void querySkuDetailsAsync(final String skuType, final List<String> skuList) {
        safeInvokeRequest(() -> {
            final SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(skuType)
                    .build();

            if (billingClient != null) {
                billingClient.querySkuDetailsAsync(skuDetailsParams, this);
            }
        });
    }

    /**
     * Fetches the user id and then the backend SKU info on the io scheduler, and on the main
     * thread stores the payload, reports the start and launches the Play flow through
     * safeInvokeRequest. Nothing is launched unless both lookups emit a value, and an error only
     * prints its stack trace.
     */
    @Override
    public void initiatePurchaseFlow(SkuDetails skuDetails, DeveloperPayload developerPayload) {
        compositeDisposable.add(DataModule.provideRepo().userIdMaybe()
                .flatMap(userId -> billingApi.getSkuInfo(userId, "3.29.02"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        skuRo -> safeInvokeRequest(() -> {
                            developerPayloadRef.set(developerPayload);

                            billingAnalytics.sendOnInitPurchaseFlow(skuDetails);

                            if (billingClient != null) {
                                final BillingFlowParams billingFlowParams = createBillingFlowParams(skuDetails, skuRo);
                                // The outcome of the flow is delivered later to
                                // onPurchasesUpdated, not returned here.
                                billingClient.launchBillingFlow(activityWeakReference, billingFlowParams);
                            }
                        }),
                        throwable -> throwable.printStackTrace()
                )
        );
    }

    private BillingFlowParams createBillingFlowParams(SkuDetails skuDetails, SkuRo skuRo) {
        return skuRo.getSku() == null
                ?
                BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()
                :
                BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
    }

    /**
     * Matches the SKU case-insensitively against the loaded list and takes the first hit, so "ABC"
     * finds a loaded "abc". With no match, neither the price fields nor any flow is touched.
     */
    @Override
    public void initiatePurchaseFlow(final String sku, final DeveloperPayload developerPayload) {
        final Optional<SkuDetails> optSkuDetails = Stream.ofNullable(skuDetailsList)
                .filter(skuDetails -> sku.equalsIgnoreCase(skuDetails.getSku()))
                .findFirst();

        optSkuDetails.executeIfPresent(skuDetails -> {
            // Stored before the launch so that onPurchasesUpdated can later report this SKU's
            // price and currency to Adjust.
            this.skuDetails = skuDetails.getSku();
            this.skuPrice = skuDetails.getPrice();
            this.skuCurrencyCode = skuDetails.getPriceCurrencyCode();
            this.skuPriceMicros = skuDetails.getPriceAmountMicros();
        });

        optSkuDetails.executeIfPresent(skuDetails -> initiatePurchaseFlow(skuDetails, developerPayload));
    }

    @Override
    public void purchasesForceRestore() {
        queryPurchasesAsync();
    }

    /**
     * Runs on the owner's ON_DESTROY once this object is registered as an observer. The client is
     * ended and nulled only while it is ready; clear cancels pending Rx work but leaves
     * compositeDisposable usable for later additions.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void dispose() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }

        compositeDisposable.clear();

        consumeResponseListener = null;
        purchaseUpdateListener = null;
        skuDetailsListener = null;

        if (activityWeakReference != null) {
            activityWeakReference = null;
        }
    }

    /**
     * Handles the results of launched flows. A null billingResult skips the switch, but the two
     * analytics calls at the end still run for every outcome with whatever values were passed.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult != null) {
            switch (billingResult.getResponseCode()) {
                case BillingResponseCode.OK:
                    // Null purchases become an empty set. Validation then proceeds on the io
                    // scheduler, so this call returns before any validation finishes.
                    processPurchases(Stream.ofNullable(purchases).collect(Collectors.toSet()));
                    // Acknowledges every returned purchase, whatever its state, each one through
                    // safeInvokeRequest.
                    acknowledgeNonConsumablePurchasesAsync(purchases);

                    if (purchaseUpdateListener != null) {
                        purchaseUpdateListener.onPurchasesUpdated(billingResult, purchases);
                    }

                    // Adjust tracking covers only SKU ids containing "vip_subscription" together
                    // with "weekly" or "monthly", checked in that order; other SKUs are not
                    // reported. Revenue is the micros divided by one million, so 4990000 becomes
                    // 4.99 in skuCurrencyCode.
                    if(skuDetails != null && skuPrice != null) {
                        if (skuDetails.contains("vip_subscription")) {
                            if (skuDetails.contains("weekly")) {
                                AdjustEvent adjustEvent = new AdjustEvent("p30roj");
                                adjustEvent.setRevenue(skuPriceMicros / 1000000d, skuCurrencyCode);
                                Adjust.trackEvent(adjustEvent);
                                // orderID and purchaseToken are whatever
                                // subscriptionValidateViaBackend or consumeAsync last wrote, and
                                // those run on the asynchronous chain started above, so the values
                                // need not belong to this purchase.
                                AdjustPlayStoreSubscription subscription =
                                        new AdjustPlayStoreSubscription(
                                                skuPriceMicros,
                                                skuCurrencyCode,
                                                skuDetails,
                                                orderID,
                                                null,
                                                purchaseToken);
                                Adjust.trackPlayStoreSubscription(subscription);
                            } else if (skuDetails.contains("monthly")) {
                                AdjustEvent adjustEvent = new AdjustEvent("byxnzd");
                                adjustEvent.setRevenue(skuPriceMicros / 1000000d, skuCurrencyCode);
                                Adjust.trackEvent(adjustEvent);
                                AdjustPlayStoreSubscription subscription =
                                        new AdjustPlayStoreSubscription(
                                                skuPriceMicros,
                                                skuCurrencyCode,
                                                skuDetails,
                                                orderID,
                                                null,
                                                purchaseToken
                                        );

                                Adjust.trackPlayStoreSubscription(subscription);
                            }
                        }
                    }
                    break;
                case BillingResponseCode.USER_CANCELED:
                    billingAnalytics.sendWhenUserCanceledPurchase();
                    break;
                case BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Play reports the item as already owned, so the cached purchases are reloaded
                    // and passed through validation and consumption again.
                    queryPurchasesSync();
                    break;
                case BillingResponseCode.SERVICE_DISCONNECTED:
                    isServiceConnected = false;
                    break;
                default:
                    billingAnalytics.sendOnFailedPurchase();
                    break;
            }
        }

        billingAnalytics.sendOnPurchaseSkuAndAmount(purchases);

        billingAnalytics.sendOnFinishPurchase(billingResult);
    }

    /**
     * Only OK and SERVICE_DISCONNECTED change state and every other code is ignored; the result,
     * null included, is reported to analytics in all cases.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult != null) {
            switch (billingResult.getResponseCode()) {
                case BillingResponseCode.BILLING_UNAVAILABLE:
                    break;
                case BillingResponseCode.DEVELOPER_ERROR:
                    break;
                case BillingResponseCode.ERROR:
                    break;
                case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    break;
                case BillingResponseCode.ITEM_ALREADY_OWNED:
                    break;
                case BillingResponseCode.ITEM_NOT_OWNED:
                    break;
                case BillingResponseCode.OK:
                    isServiceConnected = true;
                    // isServiceConnected is set first so that both queries run at once inside
                    // safeInvokeRequest instead of opening another connection.
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, Stream.ofNullable(skues).collect(Collectors.toList()));
                    queryPurchasesSync();
                    break;
                case BillingResponseCode.SERVICE_DISCONNECTED:
                    isServiceConnected = false;
                    break;
                case BillingResponseCode.SERVICE_TIMEOUT:
                    break;
                case BillingResponseCode.SERVICE_UNAVAILABLE:
                    break;
                case BillingResponseCode.USER_CANCELED:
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
     * Reached only through purchasesForceRestore; the support check only logs, and the history
     * query still goes ahead.
     */
    private void queryPurchasesAsync() {
        if (!isSubscriptionSupported()) {
            Log.d(LOG_TAG, "Subscription is not supported");
        }

        safeInvokeRequest(() -> {
            if (billingClient != null) {
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, historyRecord) -> {
                    if (billingResult != null) {
                        final int responseCode = billingResult.getResponseCode();
                    }

                });
            }
        });
    }

    void disburseNonConsumableEntitlement(final com.android.billingclient.api.Purchase purchase) {
    }

    /**
     * queryPurchases returns the Play Store's cached subscription purchases on the calling thread,
     * and they go through the same validation chain as live updates. The support check only logs.
     */
    private void queryPurchasesSync() {
        if (!isSubscriptionSupported()) {
            Log.d(LOG_TAG, "Subscription is not supported");
        }

        safeInvokeRequest(() -> {
            if (billingClient != null) {
                final com.android.billingclient.api.Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                if (purchasesResult != null) {
                    processPurchases(Stream.ofNullable(purchasesResult.getPurchasesList()).collect(Collectors.toSet()));
                }


            }
        });
    }

    /**
     * Keeps only PURCHASED, auto-renewing purchases and validates them one after another with
     * concatMap, in order, then collects all the pairs and consumes the successful ones on the
     * main thread. An empty set still reports sendPurchaseToServer and yields an empty list. An
     * error from any validation goes to RxLogger, and nothing in that batch is consumed.
     */
    private void processPurchases(final Set<com.android.billingclient.api.Purchase> purchasesResult) {
        compositeDisposable.add(Observable.fromIterable(purchasesResult)
                .filter(purchase -> purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED && purchase.isAutoRenewing())
                .concatMap(this::subscriptionValidateViaBackend)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::consumeAsync)
                .doOnSubscribe(disposable -> billingAnalytics.sendPurchaseToServer())
                .subscribe(
                        pairList -> {
                            // no-op
                        },
                        RxLogger.throwable()
                )
        );
    }

    /**
     * Consumes each purchase whose backend result isSuccess, each through safeInvokeRequest, and
     * onConsumeResponse receives the outcome. The token and order id stored here end up as those
     * of the last consumed purchase.
     */
    private void consumeAsync(final List<Pair<com.android.billingclient.api.Purchase, ValidateSubscriptionRo>> pairList) {
        Stream.ofNullable(pairList)
                .filter(pair -> pair.second.isSuccess())
                .forEach(pair -> safeInvokeRequest(() -> {
                    final com.android.billingclient.api.Purchase purchase = pair.first;
                    purchaseToken = purchase.getPurchaseToken();
                    orderID = purchase.getOrderId();

                    ConsumeParams consumeParams = ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

                    if (billingClient != null) {
                        billingClient.consumeAsync(consumeParams, this);
                    }
                }));
    }

    /* Backend validation with up to three retries and exponential back-off */
    private Observable<Pair<com.android.billingclient.api.Purchase, ValidateSubscriptionRo>> subscriptionValidateViaBackend(final com.android.billingclient.api.Purchase purchase) {

        // Written on the io thread when concatMap calls this method, before the backend answers.
        purchaseToken = purchase.getPurchaseToken();
        orderID = purchase.getOrderId();

        // Sends the repository user id, the token, the order id and only the first SKU of the
        // purchase. On error the request is retried at most three times, because each failure is
        // paired with the next value of range(1, 3). The waits are 5^1, 5^2 and 5^3 seconds, that
        // is 5, 25 and 125 s.
        return billingApi.validateSubscription(DataModule.provideRepo().userId(), "3.29.02", new SubscribeRequestBodyAndroid(
                "3.29.02",
                DataModule.provideRepo().userId(),
                purchase.getPurchaseToken(),
                purchase.getOrderId(),
                purchase.getSkus().get(0)
        ))
                .retryWhen(throwable -> throwable
                        .zipWith(Observable.range(1, 3), (throwable1, attempt) -> attempt)
                        .flatMap(retryCount -> Observable.timer((long) Math.pow(5, retryCount), TimeUnit.SECONDS))
                )
                .doOnNext(validateRo -> billingAnalytics.sendOnSubscriptionValidate(purchase, validateRo.isSuccess()))
                .map(validateRo -> new Pair<>(purchase, validateRo))
                ;
    }

    /**
     * Drops null entries, then replaces the stored list and hands the result to the listener.
     * Every path, a null result included, sends sendOnSkuDetailsResponse once: OK and default send
     * it and return, while the disconnect cases break and reach the send after the switch.
     */
    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        if (billingResult != null) {
            switch (billingResult.getResponseCode()) {
                case BillingResponseCode.OK:

                    final List<SkuDetails> result = Stream.ofNullable(skuDetailsList)
                            .filter(StreamExt::isNotNull)
                            .collect(Collectors.toList());

                    this.skuDetailsList.clear();
                    this.skuDetailsList.addAll(result);

                    if (skuDetailsListener != null) {
                        skuDetailsListener.onSkuDetails(Optional.ofNullable(result));
                    }

                    billingAnalytics.sendOnSkuDetailsResponse(billingResult);

                    return;

                // Both codes mark the connection as lost so the next safeInvokeRequest reconnects
                // first; the listener receives an empty Optional, as it does for any failure.
                case BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingResponseCode.BILLING_UNAVAILABLE:
                    isServiceConnected = false;

                    if (skuDetailsListener != null) {
                        skuDetailsListener.onSkuDetails(Optional.empty());
                    }

                    break;

                default:
                    if (skuDetailsListener != null) {
                        skuDetailsListener.onSkuDetails(Optional.empty());
                    }

                    billingAnalytics.sendOnSkuDetailsResponse(billingResult);

                    return;
            }
        }

        billingAnalytics.sendOnSkuDetailsResponse(billingResult);
    }

    /**
     * Only OK notifies the listener; SERVICE_DISCONNECTED clears the connected flag, and all other
     * codes go only to analytics.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult != null) {
            switch (billingResult.getResponseCode()) {
                case BillingResponseCode.DEVELOPER_ERROR:
                    break;
                case BillingResponseCode.ERROR:
                    break;
                case BillingResponseCode.OK:
                    if (consumeResponseListener != null) {
                        consumeResponseListener.onConsumeResponse();
                    }

                    break;
                case BillingResponseCode.SERVICE_DISCONNECTED:
                    isServiceConnected = false;
                    break;
            }
        }

        billingAnalytics.sendOnConsumeResponse(billingResult);
    }

    /**
     * Runs the request now when connected. Otherwise the request becomes the success action of a
     * fresh connection, so it runs later in the setup callback, or never if setup fails or the
     * client is gone.
     */
    private void safeInvokeRequest(final Runnable request) {
        if (isServiceConnected) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    /**
     * Stream.ofNullable skips a null list, so nothing is acknowledged then.
     */
    private void acknowledgeNonConsumablePurchasesAsync(final List<com.android.billingclient.api.Purchase> nonConsumables) {
        Stream.ofNullable(nonConsumables)
                .forEach(purchase -> safeInvokeRequest(() -> {
                    final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    if (billingClient != null) {
                        billingClient.acknowledgePurchase(params, billingResult -> {
                            // 0 is BillingResponseCode.OK; any other code is only logged with its
                            // debug message.
                            if (billingResult.getResponseCode() == 0) {
                                disburseNonConsumableEntitlement(purchase);
                            } else {
                                Log.d(LOG_TAG, "acknowledgeNonConsumablePurchasesAsync response is " + billingResult.getDebugMessage());
                            }
                        });
                    }
                }));

    }
}
