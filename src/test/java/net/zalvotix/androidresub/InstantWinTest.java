/*
 * Plays instant-win games from a launched app against TestServer, with the endless-repeat animator
 * shadow so the slot reels keep turning until a spin's data arrives. One test declines the sign-in
 * offer, checks the premium slot's minimum bet and lines, forces a win on the server and follows
 * the prize through to a cash claim recorded on the player. The other connects with a mobile
 * number from the offer, using the code the server recorded, and checks that the way-to-go dialog
 * leads to the same slot.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.ClaimPrizeActivity;
import net.zalvotix.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/** Instant-win games: the lobby's tap, the sign-in offer (No Thanks, or Connect and the way-to-go dialog), the slot at the minimums, an instant prize claimed once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EndlessAnimatorShadow.class)
public class InstantWinTest {

    /**
     * A new driver for each test, since JUnit builds a new instance per test method.
     */
    private final AppDriver driver = new AppDriver();

    private String text(String id) throws Exception {
        // Waits for the view first, since the screen holding it may still be loading.
        return ((TextView) driver.waitFor(id)).getText().toString();
    }

    @Test
    public void guestTapsThePremiumGameDeclinesTheSignInAndClaimsTheInstantPrizeOnce() throws Exception {
        // Returns an empty MediaInfo for every source, so the app's media players can prepare in
        // the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone plays the sounds
        State state = TestServer.get().state;
        // Without the daily bonus, the launch goes straight to the lobby.
        state.dailyBonus = false;
        driver.launch();
        driver.tap("Skip");
        driver.tap("lobby_iw_frame_premium");
        assertNotNull("sign-in offered", driver.find("fragment_auth_instantwin_connect_button"));
        driver.tap("fragment_auth_instantwin_dismiss");
        // The slot counts as open only once its view is present and fully opaque, checked for up
        // to 30 seconds.
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity && driver.find("slot_machine") != null
                && driver.find("slot_machine").getAlpha() == 1f, 30000));
        // The intro does not always appear, so it is tapped only when shown.
        if (driver.find("slot_machine_intro") != null) {
            driver.tap("slot_machine_intro");
        }
        assertEquals("$5", text("bet_amount")); // the premium minimum bet and lines
        assertEquals("10", text("lines_amount"));
        driver.tap("decrement_bet");
        // Decrementing at the minimum leaves the bet at $5.
        assertEquals("$5", text("bet_amount"));
        // Sets a win of 5 on the server before the spin; the prize label below reads $5.00.
        state.instantWin = 5;
        driver.tap("slot_spin_button");
        // The player who just spun, whose prize and claim records are read at the end.
        State.Player p = state.lastPlayer();
        assertTrue(driver.until(() -> driver.current() instanceof ClaimPrizeActivity, 30000));
        assertEquals("$5.00", text("prize_amount_label"));
        driver.tap("claim_prize_button");
        driver.tap("prize_payment_cash_redemption_paypal_tile");
        driver.tap("Take Cash"); // not the 500 coins
        SweepsTest.birthYearsAgo(driver, 30);
        SweepsTest.submitAddress(driver);
        Map<String, Object> prize = p.prizes.get(0);
        assertEquals("INSTANT", prize.get("type"));
        // The prize's claim id is in the player's claims, with a prize prefix.
        assertTrue(p.claims.contains("prize" + prize.get("claimId")));
    }

    @Test
    public void guestConnectsWithMobileFromTheOfferAndGreatOpensTheGameItPicked() throws Exception {
        State state = TestServer.get().state;
        state.dailyBonus = false;
        driver.launch();
        driver.tap("Skip");
        driver.tap("lobby_iw_frame_premium");
        driver.tap("fragment_auth_instantwin_connect_button");
        driver.tap("connectWithMobile");
        ((TextView) driver.waitFor("countryCodeInput")).setText("+1");
        ((TextView) driver.find("areaCodeInput")).setText("555");
        ((TextView) driver.find("phoneNumberInput")).setText("7770001");
        ((TextView) driver.find("passInput")).setText("secret1");
        driver.tap("accountPasswordInputActionB");
        ((TextView) driver.waitFor("otp_view")).setText(state.lastPlayer().smsCode);
        driver.tap("verify");
        driver.tap("youHaveJoinedB");
        assertEquals("the way-to-go dialog alone", "[You are connected., Great!]",
                driver.texts().subList(driver.texts().size() - 2, driver.texts().size()).toString());
        // The sign-in choices are gone once connected.
        assertNull(driver.find("connectWithMobile"));
        driver.tap("fragment_auth_instantwin_great_button");
        driver.tap("image_holder"); // the sweeps dialog
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity && driver.find("slot_machine") != null
                && driver.find("slot_machine").getAlpha() == 1f, 30000));
        // The game picked from the offer opens at the premium minimums.
        assertEquals("$5", text("bet_amount"));
        assertEquals("10", text("lines_amount"));
    }
}
