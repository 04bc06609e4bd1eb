/*
 * Drives the app under Robolectric against the shared TestServer, whose State the tests both
 * switch (storeMode, ads, dailyBonus) and read back (a player's tokens, purchases, adFreeUntil and
 * the logged actions). Each test reaches the lobby through lobby(), then uses reflection to pull
 * the billing or ad bridge out of an activity's private fields and calls its listener methods
 * directly with SkuDetails and Purchase objects built from JSON here. The app answers in the
 * background, so results are checked with await(), which polls until server state changes.
 * newProcess clears the cached init user and turns the daily bonus off before each test, and reset
 * puts the switches and RxJava plugins back afterwards, because the server state outlives each
 * test.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.annimon.stream.Optional;

import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.game.GameLauncherActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The token store and match-16 purchases (billing answers unpaid; paid purchases come from the test), ads. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Response code 0 is the billing library's OK code; one instance serves every listener call
     * that should succeed.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
    /**
     * The same State object is shared across all tests and classes, so every switch changed here
     * has to be undone in reset.
     */
    private final State state;
    private final AppDriver driver = new AppDriver();

    public StoreTest() throws Exception {
        state = TestServer.get().state;
    }

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Without clearing sInitializedUser, the next launch could reuse init data from the previous
     * test, such as the ads flag, instead of fetching it again.
     */
    @Before
    public void newProcess() throws Exception {
        // a new app process holds no init data from an earlier test
        field(Initialize.class, "sInitializedUser").set(null, null);
        state.dailyBonus = false;
    }

    /**
     * RxJavaPlugins.reset removes the computation scheduler handler installed by the interstitial
     * test; otherwise later tests would run on its frozen clock.
     */
    @After
    public void reset() {
        state.dailyBonus = true;
        state.storeMode = false;
        state.ads = false;
        RxJavaPlugins.reset();
    }

    /**
     * The store shows base and bonus amounts (8,000 becomes 10,000 and 48,000 becomes 60,000, that
     * is +25%). Buying tokens_medium takes a player from 5,000 to 65,000 tokens.
     */
    @Test
    public void storeListsThePacksAndCreditsAPaidPurchaseOnce() throws Exception {
        state.storeMode = true;
        lobby();
        State.Player player = state.players.get(InitializeUtil.getUserId());
        Activity store = driver.tap("tokens_frame");
        assertTrue(store instanceof TokenPurchaseActivity);
        assertFalse(String.join(" ", driver.texts()).contains("$")); // billing is unavailable: no pack has a price
        // One bridge object implements both SkuDetailsResponseListener and
        // PurchasesUpdatedListener, so it is cast to each in turn.
        Object bridge = bridge(store, "billingViewModelInApp");
        ((SkuDetailsResponseListener) bridge).onSkuDetailsResponse(OK, Arrays.asList(sku("tokens_small", "$0.99"), sku("tokens_medium", "$4.99")));
        driver.settle();
        assertTrue(driver.texts().containsAll(Arrays.asList("8,000", "10,000", "$0.99", "48,000", "60,000", "$4.99", "+25%")));
        driver.tap("token_purchase_row_2"); // Play Billing can't be reached: nothing is bought
        assertEquals(0, player.purchases);
        ((PurchasesUpdatedListener) bridge).onPurchasesUpdated(OK, Collections.singletonList(purchase("1", "tokens_medium", 0)));
        // 5,000 starting tokens plus 60,000 for tokens_medium.
        await(() -> player.tokens == 65_000); // verified on the stand-in server
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // After the store finishes, the lobby becomes current again and must show the new balance.
        driver.returnFromFinished();
        assertTrue(driver.texts().contains("65,000"));
    }

    /**
     * Without storeMode, tapping tokens_frame leaves the lobby on screen instead of opening the
     * store.
     */
    @Test
    public void storeOpensOnlyInStoreMode() throws Exception {
        lobby();
        assertTrue(driver.tap("tokens_frame") instanceof LobbyActivity);
    }

    @Test
    public void onlyPurchasedNewOrdersAreCreditedAndAnUnpaidOneIsReported() throws Exception {
        state.storeMode = true;
        lobby();
        State.Player player = state.players.get(InitializeUtil.getUserId());
        Activity store = driver.tap("tokens_frame");
        assertTrue(driver.texts().toString(), store instanceof TokenPurchaseActivity);
        PurchasesUpdatedListener bridge = (PurchasesUpdatedListener) bridge(store, "billingViewModelInApp");
        // Order 2 is purchased (state 0) and order 3 is pending (state 4), so only tokens_small is
        // credited: 5,000 + 10,000 = 15,000.
        bridge.onPurchasesUpdated(OK, Arrays.asList(purchase("2", "tokens_small", 0), purchase("3", "tokens_large", 4)));
        await(() -> player.tokens == 15_000);
        bridge.onPurchasesUpdated(OK, Collections.singletonList(purchase("2", "tokens_small", 0))); // handed again
        // Two settle passes give any second credit of the repeated order time to reach the server
        // before the counts are checked.
        driver.settle();
        driver.settle();
        assertEquals(1, player.purchases); // the pending one waits, the repeated order is refused
        assertEquals(15_000, player.tokens);

        driver.returnFromFinished();
        store = driver.tap("tokens_frame");
        bridge = (PurchasesUpdatedListener) bridge(store, "billingViewModelInApp");
        // The purchases list is null with code 3, so the app must handle a failed update with no
        // purchases.
        bridge.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(3).build(), null); // billing unavailable
        driver.settle();
        assertFalse(store.isFinishing()); // the store stays open for another try
        assertEquals(15_000, player.tokens);
        // The report must match this query exactly, including the app version and the result code
        // 3.
        String failed = "userid=" + player.id + "&version=3.29.02&event=FinishPurchase&parameters=ResultCode-3";
        await(() -> state.actions.toString().contains(failed)); // the app reports it in the background
    }

    @Test
    public void match16AdFreeMonthIsBoughtThroughTheSameBridge() throws Exception {
        state.ads = true;
        lobby();
        State.Player player = state.players.get(InitializeUtil.getUserId());
        // The launcher is started directly instead of through a lobby tap; with state.ads on, it
        // offers "Remove ads".
        Activity launcher = driver.start(new Intent(driver.current(), GameLauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(driver.texts().contains("Remove ads"));
        Object bridge = bridge(launcher, "billingInAppViewModel");
        ((SkuDetailsResponseListener) bridge).onSkuDetailsResponse(OK, Collections.singletonList(sku("m16_ad_free_month", "$2.99")));
        // The tap comes before any purchase is handed over, so the purchase count stays 0 until
        // the listener call below.
        driver.tap("disable_ads_container2");
        assertEquals(0, player.purchases);
        ((PurchasesUpdatedListener) bridge).onPurchasesUpdated(OK, Collections.singletonList(purchase("4", "m16_ad_free_month", 0)));
        await(() -> !driver.texts().contains("Remove ads")); // once the app has the server's reply
        assertTrue(player.adFreeUntil > System.currentTimeMillis());
    }

    /**
     * With no ad loaded, the block mask stays up and is removed only by a delayed task. Idling the
     * main looper 15 seconds runs that task. The reward then adds 500 to the 5,000 start, giving
     * 5,500.
     */
    @Test
    public void rewardedVideoFromTheBonusHubRunsToNoAdThenAWatchedOneShowsTheReward() throws Exception {
        LobbyActivity lobby = lobby();
        State.Player player = state.players.get(InitializeUtil.getUserId());
        driver.tap("claim_bonus_btn");
        watchVideoTile().performClick(); // AppLovin has no ad to show
        driver.settle();
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.block_mask).getVisibility());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(View.GONE, lobby.findViewById(R.id.block_mask).getVisibility());

        lobby.onRewardClicked();
        // Credits the player on the server first, so the app's reward popup reflects a balance the
        // server already holds.
        state.rewardedVideo(player, 500); // the ad network tells the server, the SDK tells the app
        adBridge(lobby).onRewardedVideoCompleted(null);
        await(() -> lobby.getLastDisplayedPopup() != null);
        assertEquals(500L, (long) lobby.getLastDisplayedPopup().getBonusTokens());
        assertEquals(View.GONE, lobby.findViewById(R.id.block_mask).getVisibility());
        assertEquals(5_500, player.tokens);
    }

    @Test
    public void interstitialPlaysOnlyWithAdsAndLeavesTheLobbyUnlocked() throws Exception {
        // A TestScheduler becomes the computation scheduler, so three minutes of app timers pass
        // at once with advanceTimeBy.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        LobbyActivity lobby = lobby();
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        driver.settle();
        assertNull(field(LobbyActivity.class, "interstitialAdBridge").get(lobby));

        state.ads = true;
        // The init data is cleared again so the second launch fetches it with ads switched on.
        field(Initialize.class, "sInitializedUser").set(null, null);
        lobby = lobby();
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        driver.settle();
        assertNotNull(field(LobbyActivity.class, "interstitialAdBridge").get(lobby));
        assertEquals(View.GONE, lobby.findViewById(R.id.block_mask).getVisibility());
    }

    /**
     * The Skip tap is conditional because a launch does not always show a Skip button.
     */
    private LobbyActivity lobby() throws Exception {
        driver.launch();
        driver.settleOn(LobbyActivity.class);
        driver.settle();
        if (driver.find("Skip") != null) {
            driver.tap("Skip");
        }
        return (LobbyActivity) driver.current();
    }

    /** Lets the app run until the condition holds (background work on a busy machine). */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        // The current screen's texts become the failure message; the 60,000 ms limit allows for
        // background work on a slow machine.
        assertTrue(driver.texts().toString(), driver.until(condition, 60000));
    }

    private View watchVideoTile() {
        ViewGroup hub = (ViewGroup) driver.find("container");
        // The last child of the "container" group is taken as the watch-video tile, so this
        // depends on the hub's child order.
        return hub.getChildAt(hub.getChildCount() - 1); // the collect-bonus hotspots' last one: REWARD
    }

    /**
     * The ad bridge is two private fields deep: the activity's presenter, then its adBridge.
     */
    private static ApplovinBridge adBridge(Activity activity) throws Exception {
        Object presenter = field(activity.getClass(), "presenter").get(activity);
        return (ApplovinBridge) field(presenter.getClass(), "adBridge").get(presenter);
    }

    private static Object bridge(Activity activity, String viewModelField) throws Exception {
        Object model = field(activity.getClass(), viewModelField).get(activity);
        // Some activities wrap the view model in an annimon Optional; it is unwrapped, and the
        // code expects it to be present.
        model = model instanceof Optional ? ((Optional<?>) model).get() : model;
        return field(model.getClass(), "billingBridge").get(model);
    }

    /**
     * The search walks up the superclass chain, so private fields declared in a parent class are
     * found too. If no class declares the name, NoSuchFieldException is thrown.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Only productId, type and price vary. The rest are fixed values that let SkuDetails parse the
     * JSON.
     */
    private static SkuDetails sku(String code, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + code + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"original_price\":\"" + price + "\",\"price_amount_micros\":1,\"price_currency_code\":\"USD\"}");
    }

    /** A purchase as Play hands it back (purchaseState 0 purchased, 4 pending): only test code makes one. */
    private static Purchase purchase(String order, String code, int purchaseState) throws Exception {
        // The order number feeds both orderId and purchaseToken, so passing the same number twice
        // gives an identical purchase, which is what the repeated-order test relies on.
        return new Purchase("{\"orderId\":\"GPA." + order + "\",\"productId\":\"" + code + "\",\"purchaseState\":"
                + purchaseState + ",\"purchaseToken\":\"token" + order + "\"}", "signature");
    }
}
