/*
 * Static factory that builds billing bridges and wraps each one in a BillingViewModel. Each bridge
 * gets a Retrofit-created BillingApi, a new InAnalyticsAPI and a SKU list, which comes from
 * Initialize data or, for the game variant, a fixed list. Each bridge is also added as an observer
 * of the caller's Lifecycle, so it follows that owner's events. The two Optional-returning
 * providers first check the Activity against four allowed classes, and the game provider skips
 * that check.
 */
package net.zalvotix.androidresub.billing;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;

import net.zalvotix.androidresub.STWInAnalytics.InAnalyticsAPI;
import net.zalvotix.androidresub.analytics.InAppPurchaseInfo;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;

public final class BillingModule {


    /**
     * Used only by provideSubsBillingViewModel; the constructor starts the BillingClient
     * connection at once.
     */
    private static BillingBridge provideBillingSubsBridge(final Activity activity) {
        return new BillingBridgeSubsImpl(
                activity,
                provideBillingApi(),
                provideSkus(),
                provideBillingAnalytics()
        );
    }

    private static BillingBridge provideBillingTokenInAppBridge(final Activity activity) {
        return new BillingBridgeInAppImpl(
                activity,
                provideBillingApi(),
                provideSkusInApp(),
                provideBillingAnalytics()
        );
    }

    private static BillingBridge provideBillingTokenInAppBridgeGame(final Activity activity) {
        return new BillingBridgeInAppImpl(
                activity,
                provideBillingApi(),
                provideSkusInAppGame(),
                provideBillingAnalytics()
        );
    }

    private static BillingApi provideBillingApi() {
        return RetrofitApiFactory.create(BillingApi.class);
    }

    private static InAnalyticsAPI provideBillingAnalytics() {
        return new InAnalyticsAPI();
    }

    /**
     * Initialize.get() gives zero or one item, and flatMap with Stream::ofNullable expands its
     * purchase-info collection, skipping a null one. A missing initialization therefore yields an
     * empty list.
     */
    private static List<String> provideSkus() {
        return Stream.ofNullable(Initialize.get())
                .map(Initialize::getData)
                .map(InitializationData::getInAppPurchaseInfo)
                .flatMap(Stream::ofNullable)
                .map(InAppPurchaseInfo::getIapCode)
                .collect(Collectors.toList());
    }

    /**
     * Follows the same path as provideSkus but reads the in-app items' getITunesCode values
     * instead.
     */
    private static List<String> provideSkusInApp() {
        return Stream.ofNullable(Initialize.get())
                .map(Initialize::getData)
                .map(InitializationData::getInAppPurchaseItems)
                .flatMap(Stream::ofNullable)
                .map(InAppPurchaseItem::getITunesCode)
                .collect(Collectors.toList());
    }

    /**
     * Fixed list of three SKUs that does not depend on initialization data.
     */
    private static List<String> provideSkusInAppGame() {
        return Stream.of(
                "m16_ad_free_month",
                "m16_hearts_4.99",
                "m16_hearts_7.99")
                .collect(Collectors.toList());
    }

    /**
     * isInstance also accepts subclasses of the four listed classes. Any other Activity gets an
     * empty Optional, and no bridge or connection is created.
     */
    public static Optional<BillingViewModel> provideSubsBillingViewModel(Activity activityClass, Lifecycle lifecycle) {
        if (Stream.of(
                LobbyActivity.class,
                TokenPurchaseActivity.class,
                SlotMachineActivity.class,
                SlotsActivity.class).filter(activityClazz -> activityClazz.isInstance(activityClass))
                .findFirst().isEmpty()) {
            return Optional.empty();
        }

        final BillingBridge billingBridge = provideBillingSubsBridge(activityClass);
        // The cast requires the bridge to implement LifecycleObserver, as BillingBridgeSubsImpl
        // does, so its dispose runs on ON_DESTROY.
        lifecycle.addObserver((LifecycleObserver) billingBridge);
        return Optional.of(new BillingViewModelFactory(billingBridge).create(BillingViewModel.class));
    }

    public static Optional<BillingViewModel> provideInAppBillingViewModel(Activity activityClass, Lifecycle lifecycle) {
        if (Stream.of(
                LobbyActivity.class,
                TokenPurchaseActivity.class,
                SlotMachineActivity.class,
                SlotsActivity.class).filter(activityClazz -> activityClazz.isInstance(activityClass))
                .findFirst().isEmpty()) {
            return Optional.empty();
        }

        final BillingBridge billingBridge = provideBillingTokenInAppBridge(activityClass);
        lifecycle.addObserver((LifecycleObserver) billingBridge);
        return Optional.of(new BillingViewModelFactory(billingBridge).create(BillingViewModel.class));
    }

    /**
     * Creates and registers a bridge for any Activity with no class check, and returns the view
     * model directly rather than wrapped.
     */
    public static BillingViewModel provideInAppBillingViewModelGame(Activity activityClass, Lifecycle lifecycle) {
        final BillingBridge billingBridge = provideBillingTokenInAppBridgeGame(activityClass);
        lifecycle.addObserver((LifecycleObserver) billingBridge);
        return new BillingViewModelFactory(billingBridge).create(BillingViewModel.class);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private BillingModule() {
    }
}
