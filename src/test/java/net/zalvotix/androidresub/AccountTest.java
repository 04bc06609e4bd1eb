/*
 * Drives the app under Robolectric through AppDriver against TestServer. The server's shared State
 * sets up each scenario and is read back to check results. @Before clears the app's cached
 * initialize reply and loosens the device limits; @After restores the server defaults. Each test
 * reaches the lobby through lobby(), then taps and types by view id or visible text, waiting by
 * repeated settle rounds. Logins outside the app are replayed: for the hosted page by feeding its
 * redirect to the web view client, and for Facebook by calling the controller's private steps.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import net.zalvotix.androidresub.cognito.CognitoWebView;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.facebook.FacebookAccessPermissionsPrefs;
import net.zalvotix.androidresub.facebook.FacebookApi;
import net.zalvotix.androidresub.facebook.FacebookAuthController;
import net.zalvotix.androidresub.facebook.FacebookAuthLogger;
import net.zalvotix.androidresub.facebook.UpdateFacebookIdRo;
import net.zalvotix.androidresub.lobby.my.account.DataInterfaceImpl;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.ui.FriendsActivity;
import net.zalvotix.androidresub.ui.GiftsActivity;
import net.zalvotix.androidresub.ui.SecondFacebookLoginActivity;
import net.zalvotix.stubserver.State;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

/** Phone sign-in, phone account, My Account, Facebook link, friends and gifts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by every test in the class. Fields a test changes persist into later tests unless
     * resetServer puts them back.
     */
    private static State state;
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() throws Exception {
        state = TestServer.get().state;
    }

    /**
     * A fresh app (or one started again) has no initialize reply in memory; no daily bonus in the way; the tests'
     * apps share one device id, so its cap on accounts is lifted.
     */
    @Before
    public void fresh() throws Exception {
        // Nulls the static cache through reflection, so the next launch fetches the initialize
        // reply again. lobby() repeats this before each relaunch.
        Field cached = Initialize.class.getDeclaredField("sInitializedUser");
        cached.setAccessible(true);
        cached.set(null, null);
        state.dailyBonus = false;
        state.maxUsersPerDevice = 1000;
    }

    @After
    public void resetServer() {
        // Restores every State field the tests change. maxUsersPerDevice, raised to 1000 in fresh,
        // returns to 5 here.
        state.dailyBonus = true;
        state.startUnverified = false;
        state.maxDevicesPerUser = 5;
        state.maxUsersPerDevice = 5;
    }

    // ---- phone sign-in through the hosted login page

    @Test
    public void phoneSignInGoesThroughTheHostedPageAndSignsInUnlessOverTheDeviceLimit() throws Exception {
        // The server maps a handed-back code c to the account "login:c". Because "login:taken" is
        // already bound to another device and the limit is 1, code "taken" is refused.
        state.maxDevicesPerUser = 1;
        state.accounts.put("login:taken", new HashSet<>(Collections.singleton("another-device")));
        lobby();
        driver.start(new Intent(driver.current(), SecondFacebookLoginActivity.class)
                .putExtra("BUNDLE_KEY_TYPE", SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS));
        tap("Connect with Facebook");
        assertTrue(page().startsWith(TestServer.get().url() + "/cognito/login?response_type=code"));
        handBack("taken");
        shows("You've reached the maximum of 5 devices for this account.");
        // A refused sign-in leaves the player a guest.
        assertTrue(me().guest);
        tap("OK");
        tap("Connect with Facebook");
        // code-1 has no device binding, so this sign-in goes through and ends on the lobby as a
        // non-guest.
        handBack("code-1");
        until("lobby_open_my_account_button");
        assertEquals("login:code-1", me().phone);
        assertFalse(me().guest);
        assertFalse(InitializeUtil.isUserGuest());
    }

    @Test
    public void unverifiedPlayerSigningInStaysUnverifiedUntilAVerifiedAccountSignsIn() throws Exception {
        // With startUnverified set, the new account from "new-one" is turned back with the
        // not-verified text. "known" matches the existing verified player, whose id the app then
        // adopts.
        State.Player verified = player("login:known", null);
        state.startUnverified = true;
        driver.launch();
        until("launch_sign_in");
        tap("launch_sign_in");
        handBack("new-one");
        until("launch_sign_in");
        assertTrue(driver.texts().get(0).startsWith("This account is not verified yet."));
        tap("launch_sign_in");
        handBack("known");
        until("lobby_open_my_account_button");
        assertEquals(verified.id, DataModule.provideRepo().userId());
    }

    // ---- phone account

    @Test
    public void phoneAccountConnectsWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        lobby();
        openConnectWithMobile();
        enterPhone("555", "1234567", "secret1");
        // Picks a code that surely differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        type("otp_view", "0000".equals(me().smsCode) ? "1111" : "0000");
        tap("verify");
        shows("The verification code is not valid.");
        tap("Try Again");
        // The wrong code must not link the phone.
        assertNull(me().phone);
        type("otp_view", me().smsCode);
        tap("verify");
        tap("youHaveJoinedB");
        // +1, area 555 and number 1234567 are joined into "+15551234567".
        assertEquals("+15551234567", me().phone);
        assertTrue(InitializeUtil.isUserMobileAuthorized());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        State.Player owner = player("+15550001111", null);
        lobby();
        openConnectWithMobile();
        tap("forgotPassword");
        enterPhone("555", "0001111", "newpass1");
        type("otp_view", me().smsCode);
        tap("verify");
        shows("Your password was successfully reset.");
        // The server keeps only the sha1Encode hash. After the reset the app also switches to the
        // owner's account.
        assertEquals(NetworkActionUtils.sha1Encode("newpass1"), owner.passwordHash);
        assertEquals(owner.id, DataModule.provideRepo().userId());
    }

    @Test
    public void newCodeWaitsForTheCountdownAndReplacesTheOldOne() throws Exception {
        lobby();
        openConnectWithMobile();
        enterPhone("555", "3334444", "secret1");
        until("resendSms");
        assertTrue(String.join(" ", driver.texts()).contains("You can ask for a new code in"));
        assertFalse(driver.find("resendSms").isEnabled());
        // Moves the paused main looper 61 seconds forward, so the countdown runs out without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String old = me().smsCode;
        tap("resendSms");
        // The old code is captured before the resend; once the server holds a different one, the
        // old code must be refused.
        await(() -> "no new code", () -> !old.equals(me().smsCode));
        type("otp_view", old);
        tap("verify");
        shows("The verification code is not valid.");
    }

    @Test
    public void signInAfterAnUnfinishedConnectGoesBackToItsSmsCode() throws Exception {
        lobby();
        openConnectWithMobile();
        enterPhone("555", "7654321", "secret1");
        // Leaves the connect at the SMS step. Signing in again later reopens that step with the
        // same number.
        tap("cancel");
        tap("myAccountBaseCloseButton");
        tap("lobby_open_my_account_button");
        tap("auth_button");
        shows("We sent a message with a code to +15557654321.");
    }

    // ---- My Account

    @Test
    public void myAccountChangesShowAfterARestartThenEmailRemovedAndLogOutGivesANewGuest() throws Exception {
        lobby();
        connectPhone("555", "2223333");
        tap("email_button");
        type("email", "ann.b@example.com");
        tap("submit");
        shows("We just sent a verification link to ann.b@example.com.");
        tap("ok");
        // Relaunches with the cache cleared, so what My Account shows after this comes from the
        // server.
        lobby();
        tap("lobby_open_my_account_button");
        tap("name");
        type("name", "Ann & Bo");
        tap("submit");
        tap("chooseAvatarIcon");
        // avatar(4) is the fifth laid-out row of the avatars list. The check marks of rows 4 and 0
        // are compared after the restart.
        avatar(4).findViewById(R.id.image).performClick();
        driver.settle();
        tap("payPalButton");
        type("email", "pay.me@example.com");
        tap("submit");
        lobby();
        tap("lobby_open_my_account_button");
        shows("Name Ann & Bo");
        shows("E-mail ann.b@example.com");
        assertEquals("pay.me@example.com", me().paypal);
        // The PayPal address must be set both on the server and in the app's data.
        assertTrue(new DataInterfaceImpl(driver.current()).isPayPalSet());
        tap("chooseAvatarIcon");
        assertEquals(View.VISIBLE, avatar(4).findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.GONE, avatar(0).findViewById(R.id.checkMark).getVisibility());
        tap("clickableArea");
        tap("email_button");
        tap("remove_email");
        await(() -> "e-mail kept", () -> me().email == null);
        assertFalse(driver.texts().contains("E-mail ann.b@example.com"));
        // Log-out must give a new id: the old one is kept, and the wait ends when the server's
        // current player differs.
        String before = me().id;
        tap("auth_button");
        tap("log_out");
        await(() -> "still " + before, () -> !before.equals(me().id));
        assertTrue(me().guest);
        assertTrue(InitializeUtil.isUserGuest());
    }

    @Test
    public void emailWithAPlusSignAndALongTopLevelDomainIsAcceptedAndSent() throws Exception {
        lobby();
        connectPhone("555", "2224444");
        tap("email_button");
        type("email", "ann+b@example.online");
        tap("submit");
        shows("We just sent a verification link to ann+b@example.online.");
        assertEquals("ann+b@example.online", me().email);
    }

    // ---- Facebook link, friends and gifts

    @Test
    public void facebookLinkRunsUpToTheLoginAndLinksWhatItHandsBack() throws Exception {
        lobby();
        tap("lobby_fb_button");
        List<String> shown = new ArrayList<>();
        // Records the class name of every activity that passes through a lifecycle stage, so the
        // test can see the login screen opened.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback((screen, stage) -> shown.add(screen.getClass().getSimpleName()));
        tap("Connect with Facebook");
        assertTrue(shown.contains("FacebookActivity")); // Facebook's login opens; given no caller here, it closes unanswered
        facebookHandsBack("fb-1", "Ann Fb");
        assertEquals("fb-1", me().facebookId);
        assertEquals("Ann Fb", me().name);
        assertTrue(InitializeUtil.isUserFacebookAuthorized());
        tap("lobby_fb_button");
        until("open_gifts");
        assertTrue(driver.current() instanceof FriendsActivity);
        // no friend listed yet: the row under the invitation is the hint, not the send-to-all row
        until("friend_row_hint");
        assertNull(driver.find("friend_row_all"));
        tap("friends_invite_top");
        // The share intent sits in EXTRA_INTENT of the intent handed out of the app; its
        // EXTRA_TEXT holds the short link.
        String link = ((Intent) driver.outside().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Uri shared = Uri.parse(Uri.parse(link).getQueryParameter("link")); // the invitation the short link stands for
        assertEquals("https", shared.getScheme());
        assertEquals(me().id, shared.getQueryParameter("invitedby"));
    }

    @Test
    public void giftIsSentToAFriendAndAFriendsGiftIsRedeemed() throws Exception {
        // The friend is a server player on another device; the server gives it its name.
        State.Player friend = player(null, null);
        friend.facebookId = "fb-friend";
        lobby();
        facebookHandsBack("fb-2", "Ann Fb");
        // Marks the friends permission as granted, so the friends screen lists friends.
        new FacebookAccessPermissionsPrefs(driver.current()).friendPermissionAllowed();
        tap("lobby_fb_button");
        await(() -> "no friend in " + driver.texts(), () -> driver.texts().contains(friend.name));
        // The name view's parent is the friend's row, which holds the send-gift control.
        View row = (View) driver.find(friend.name).getParent();
        row.findViewById(R.id.friend_send_gift_holder).performClick();
        await(() -> "no gift sent", () -> friend.gifts.contains(me().id));
        // Puts a gift from the friend into the current player's server record directly.
        me().gifts.add(friend.id);
        long tokens = me().tokens;
        tap("open_gifts");
        assertTrue(driver.current() instanceof GiftsActivity);
        driver.press("gifts_has_gifts_accept");
        await(() -> "not redeemed", () -> me().gifts.isEmpty());
        // Redeeming the one gift adds 100 tokens.
        assertEquals(tokens + 100, me().tokens);
    }

    // ---- the way there

    private void lobby() throws Exception {
        // Runs fresh() again, so a relaunch in the middle of a test also starts without the cached
        // reply. Skip is tapped only when it shows.
        fresh();
        driver.launch();
        until("lobby_open_my_account_button");
        if (driver.find("Skip") != null) {
            tap("Skip");
        }
    }

    private void shows(String text) throws Exception {
        await(() -> text + " not in " + driver.texts(), () -> driver.texts().contains(text));
    }

    /** Waits while the app and the stand-in work (replies may take a while on a busy machine). */
    private void await(Supplier<String> what, BooleanSupplier done) throws Exception {
        // Up to 30 settle rounds, checking before each one. The final check after the loop lets a
        // condition met in the last round pass.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            driver.settle();
        }
        assertTrue(what.get(), done.getAsBoolean());
    }

    private void tap(String idOrText) throws Exception {
        // Waits for the target first, so a tap never lands before the view exists.
        until(idOrText);
        driver.tap(idOrText);
    }

    private void until(String idOrText) throws Exception {
        await(() -> idOrText + " never showed on " + driver.current() + driver.texts(), () -> driver.find(idOrText) != null);
    }

    private void openConnectWithMobile() throws Exception {
        tap("lobby_open_my_account_button");
        tap("auth_button");
        tap("connectWithMobile");
    }

    private void enterPhone(String area, String number, String password) throws Exception {
        type("countryCodeInput", "+1");
        type("areaCodeInput", area);
        type("phoneNumberInput", number);
        type("passInput", password);
        tap("accountPasswordInputActionB");
    }

    private void connectPhone(String area, String number) throws Exception {
        openConnectWithMobile();
        enterPhone(area, number, "secret1");
        type("otp_view", me().smsCode);
        tap("verify");
        tap("youHaveJoinedB");
    }

    private void type(String id, String text) throws Exception {
        until(id);
        ((TextView) driver.find(id)).setText(text);
    }

    private View avatar(int index) throws Exception {
        until("avatars");
        return ((RecyclerView) driver.find("avatars")).getChildAt(index);
    }

    private static State.Player me() {
        // The server's record for the id the app holds; null when the server has no player with
        // that id.
        return state.players.get(DataModule.provideRepo().userId());
    }

    /** A player signed in on another device. */
    private static State.Player player(String phone, String passwordHash) {
        // The player is bound to the device "another-device" and marked non-guest.
        State.Player p = state.newPlayer("another-device", false);
        p.phone = phone;
        p.passwordHash = passwordHash;
        p.guest = false;
        return p;
    }

    private WebView web() {
        // Searches the current activity's view tree for the login web view.
        return find(driver.current().getWindow().getDecorView(), CognitoWebView.class);
    }

    private String page() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The hosted page can't load here: on from the redirect it hands back with the code. */
    private void handBack(String code) throws Exception {
        // Calling shouldOverrideUrlLoading with the configured redirect plus "?code=" plays the
        // page's redirect; "taken" gives "…?code=taken".
        String redirect = Initialize.get().getData().getCognitoConfig().getRedirect();
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), redirect + "?code=" + code);
        driver.settle();
    }

    /** Facebook login can't be had here: on from what its Graph reply hands back (id, name, e-mail). */
    private void facebookHandsBack(String id, String name) throws Exception {
        // The trampoline scheduler runs the controller's work on the calling thread, so
        // blockingGet returns as soon as each step is done.
        FacebookAuthController controller = new FacebookAuthController(RetrofitApiFactory.create(FacebookApi.class),
                new FacebookAuthLogger.FacebookAuthLoggerImpl(), Schedulers.trampoline());
        // create is called with a null target, as a static method, on JSON shaped like a Graph
        // reply. sendFacebookRequestId then needs its result, and updateAuthToken needs the result
        // of that, so the order is fixed.
        Object ro = call(UpdateFacebookIdRo.class, null, "create",
                new JSONObject().put("id", id).put("name", name).put("email", id + "@example.com"));
        Object facebook = ((Maybe<?>) call(FacebookAuthController.class, controller, "sendFacebookRequestId",
                driver.current(), ro)).blockingGet();
        ((Maybe<?>) call(FacebookAuthController.class, controller, "updateAuthToken", facebook)).blockingGet();
        driver.settle();
    }

    private static Object call(Class<?> type, Object target, String name, Object... args) throws Exception {
        // Invokes the first declared method with the name, whatever its parameters; inherited
        // methods are not searched.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first and in child order, checking the view itself first; returns the first match,
        // or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
