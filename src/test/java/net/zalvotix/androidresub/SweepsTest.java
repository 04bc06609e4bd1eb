/*
 * Launches the app through AppDriver, taps through the sweep center, the season badge, the prize
 * claim and the prize schedule screens, and checks the server's State for the player: entries,
 * claims, email, tokens and purchases. The class turns the daily bonus off for all its tests and
 * back on afterwards. It sets a media info provider before each test and clears realDollarSweeps
 * after each, so state shared with other test classes is restored. winner() seeds an unviewed
 * prize into the signed-in player's record and re-enters the lobby so the app picks it up.
 * toAgeVerification builds on winner(), and the static birthYearsAgo and submitAddress helpers are
 * package-visible so other tests can walk the same claim screens.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.ui.ConfirmPaymentActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TooYoungActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/** The prize schedule and subscription plans, the sweep center, claiming a prize (e-mail and claim screens). */
@RunWith(RobolectricTestRunner.class)
public class SweepsTest {

    /**
     * Turned off once for the whole class and restored by reset.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get().state.dailyBonus = false;
    }

    @Before
    public void media() {
        // a phone plays the app's sounds: give each the media info it would have
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Only the prize schedule test turns realDollarSweeps on; clearing it after every test keeps
     * it from reaching the next one.
     */
    @After
    public void noSchedule() throws Exception {
        TestServer.get().state.realDollarSweeps = false;
    }

    @AfterClass
    public static void reset() throws Exception {
        TestServer.get().state.dailyBonus = true;
    }

    private final AppDriver driver = new AppDriver();

    /**
     * The player is looked up by the user id in the app's init data, so it only works after a
     * launch.
     */
    private State.Player player() throws Exception {
        return TestServer.get().state.players.get(Initialize.get().getUser().getUserid());
    }

    /**
     * Skip is tapped unconditionally here, so this helper assumes the launch shows it.
     */
    private void openSweepCenter() throws Exception {
        driver.launch();
        driver.tap("Skip");
        driver.tap("lobby_enter_sweep_btn");
    }

    @Test
    public void sweepCenterShowsTheRulesOnceThenTheSweeps() throws Exception {
        openSweepCenter();
        assertTrue(driver.texts().contains("No purchase necessary. See the official rules for details."));
        driver.tap("ok");
        assertNotNull(driver.waitFor("1000$"));
        assertTrue(driver.current() instanceof BlackSweepstakesScheduleActivity);
        driver.tap("backButton");
        // The finally block turns sweeps back on even if an assertion fails, so later tests still
        // get a sweep list.
        TestServer.get().state.sweeps = false; // no sweep runs: the list comes empty
        try {
            driver.start(new Intent(driver.current(), LobbyActivity.class));
            driver.tap("lobby_enter_sweep_btn");
            assertTrue("no rules the second time", driver.current() instanceof BlackSweepstakesScheduleActivity);
            // Waits 2,000 ms to show that the empty list neither loads a sweep row nor leaves the
            // schedule screen.
            driver.pass(2000);
            assertTrue(driver.current() instanceof BlackSweepstakesScheduleActivity);
            assertEquals(null, driver.find("1000$"));
        } finally {
            TestServer.get().state.sweeps = true;
        }
    }

    @Test
    public void guestIsAskedToSignInAndEntersOnDismiss() throws Exception {
        TestServer.get().state.ads = true;
        openSweepCenter();
        driver.tap("ok");
        driver.tap("Skip");
        long before = player().entries;
        driver.tap("enter_sweep_bg");
        assertNotNull("asked to connect", driver.find("fragment_auth_instantwin_connect_button"));
        driver.tap("fragment_auth_instantwin_dismiss");
        // Dismissing the sign-in prompt still enters the player, adding 25 entries.
        assertEquals(before + 25, player().entries);
        assertNotNull(driver.waitFor(String.valueOf(before + 25)));
        // later taps of the session go by an interstitial (none is ready here), then enter that sweep once
        View classic = driver.find("50$"); // the classic sweep's row
        while (classic.findViewById(R.id.enter_sweep_bg) == null) classic = (View) classic.getParent();
        // The click goes to the row found by walking up from the "50$" text until a view contains
        // enter_sweep_bg. This second entry brings the total to before + 50 and puts 250,000 on
        // the classic sweep.
        classic.performClick();
        driver.settle();
        driver.tap("fragment_auth_instantwin_dismiss");
        assertEquals(before + 50, player().entries);
        assertEquals(250_000L, (long) player().sweepEntries.get("SWEEPSTAKES_CLASSIC"));
        TestServer.get().state.ads = false;
    }

    @Test
    public void seasonBadgeShowsUnclaimedRanksAndOpensTheLadder() throws Exception {
        driver.launch();
        driver.tap("Skip");
        // totalSpins is set after launch but before the sweep center opens, so the season badge
        // counts one unclaimed rank.
        player().totalSpins = 10;
        driver.tap("lobby_enter_sweep_btn");
        driver.tap("ok");
        View badge = driver.waitFor("scratch_card_stats_bage");
        assertNotNull("badge shown", badge);
        assertEquals("1", ((android.widget.TextView) badge).getText().toString());
        driver.tap("scratch_card_stats_container");
        assertNotNull(((BlackSweepstakesScheduleActivity) driver.current()).getSupportFragmentManager()
                .findFragmentByTag("SeasonDialogFragment"));
    }

    /** Launches, lets the server award a prize to the (signed-in) player, and enters the lobby again. */
    private State.Player winner() throws Exception {
        driver.launch();
        driver.waitFor("Skip");
        State.Player p = player();
        // Marks the player as signed in before the prize is added, as the claim flow expects.
        p.guest = false;
        // A LinkedHashMap keeps the prize fields in insertion order.
        Map<String, Object> prize = new LinkedHashMap<>();
        prize.put("cashValue", 25);
        prize.put("type", "SWEEPS");
        prize.put("prizeId", "d1");
        prize.put("claimId", "c1");
        prize.put("viewed", false);
        prize.put("daysRemaining", 30);
        prize.put("tokenValue", 2500);
        p.prizes.add(prize);
        // The lobby is started twice; the second time, Skip is tapped only if it appears.
        driver.start(new Intent(driver.current(), LobbyActivity.class)); // the lobby's update brings the prize
        driver.waitFor("Skip");
        driver.start(new Intent(driver.current(), LobbyActivity.class));
        if (driver.find("Skip") != null) {
            driver.tap("Skip");
        }
        return p;
    }

    @Test
    public void wonPrizeIsClaimedByEmailOnce() throws Exception {
        State.Player p = winner();
        driver.tap("lobby_tip_winner");
        ((EditText) driver.waitFor("email")).setText("winner@example.com");
        driver.tap("submit");
        assertEquals("winner@example.com", p.email);
        // The claim is recorded as "prizec1", built from the claimId "c1" that winner() set.
        assertTrue(p.claims.contains("prizec1"));
    }

    private void toAgeVerification() throws Exception {
        winner();
        LobbyActivity lobby = (LobbyActivity) driver.current();
        // openClaimPrize runs on the UI thread because it touches the lobby's views.
        lobby.runOnUiThread(lobby::openClaimPrize);
        driver.settle();
        // The cashValue of 25 set in winner() is shown formatted as "$25.00".
        assertEquals("$25.00", ((android.widget.TextView) driver.waitFor("prize_amount_label")).getText().toString());
        driver.tap("claim_prize_button");
        driver.tap("prize_payment_cash_redemption_paypal_tile");
    }

    private void birthYearsAgo(int years) throws Exception {
        birthYearsAgo(driver, years);
    }

    /** The claim's age screen (also reached from an instant prize): a birth date years ago, then Continue. */
    static void birthYearsAgo(AppDriver driver, int years) throws Exception {
        // The date is set to January 1 (month 0) of the current year minus years. For example, 30
        // gives an age of 30 and 12 gives 12, which is under 13.
        Calendar c = Calendar.getInstance();
        ((DatePicker) driver.waitFor("age_verification_birthdatedw")).updateDate(c.get(Calendar.YEAR) - years, 0, 1);
        driver.tap("age_verification_continue_button_holder");
    }

    @Test
    public void claimScreensSubmitThePrize() throws Exception {
        toAgeVerification();
        birthYearsAgo(30);
        submitAddress(driver);
        assertTrue(player().claims.contains("prizec1"));
    }

    /** The claim's address form, filled and sent, then its confirmation submitted (also reached from an instant prize). */
    static void submitAddress(AppDriver driver) throws Exception {
        // Each pair is a field id and the text typed into it. Continue is then found by its text.
        String[][] form = {{"form_first_last_name", "Sam Winner"}, {"form_address", "1 Main St"}, {"form_city", "Dayton"},
                {"form_state", "OH"}, {"form_zipcode", "45402"}, {"form_email", "sam@example.com"}};
        for (String[] f : form) ((EditText) driver.waitFor(f[0])).setText(f[1]);
        driver.tap("Continue");
        assertTrue(driver.current() instanceof ConfirmPaymentActivity);
        driver.tap("confirm_payment_submit_button_holder");
        assertNotNull(driver.waitFor("completed_facebook_post_holder"));
    }

    @Test
    public void underThirteenGoesToTooYoungAndClaimsNothing() throws Exception {
        toAgeVerification();
        // A 12-year-old's birth date must route to TooYoungActivity without recording the claim.
        birthYearsAgo(12);
        driver.settle();
        assertTrue(driver.current() instanceof TooYoungActivity);
        assertFalse(player().claims.contains("prizec1"));
    }

    @Test
    public void prizeScheduleLeadsToThePlansWhoseBuyEndsUnpaid() throws Exception {
        // realDollarSweeps makes the player club frame show the prize schedule; noSchedule clears
        // it afterwards.
        TestServer.get().state.realDollarSweeps = true;
        driver.launch();
        driver.tap("Skip");
        driver.tap("player_club_frame");
        assertNotNull("prize schedule", driver.waitFor("Winner selected"));
        driver.tap("schedule_dialog_fragment_unsubscribe");
        LobbyActivity lobby = (LobbyActivity) driver.current();
        assertEquals("p_players_club", lobby.getLastDisplayedPopup().getPopupId());
        Field content = SlotsActivity.class.getDeclaredField("popupContent");
        content.setAccessible(true);
        // The popup content is a private field declared on SlotsActivity and read from the lobby.
        // The hotspot is the second child of its second child.
        View plans = ((ViewGroup) ((ViewGroup) content.get(lobby)).getChildAt(1)).getChildAt(1); // the IAPPURCHASE hotspot
        int[] at = new int[2];
        plans.getLocationInWindow(at);
        // Taps the hotspot's centre in window coordinates. For example, at (100, 200) with a size
        // of 300 by 80, the tap lands at (250, 240).
        driver.tapAt(at[0] + plans.getWidth() / 2f, at[1] + plans.getHeight() / 2f);
        assertTrue(driver.texts().containsAll(Arrays.asList("Weekly", "$2.99", "Monthly", "$9.99")));
        long tokens = player().tokens;
        driver.tap("Weekly");
        // With billing unpaid, the plans stay on screen and neither the tokens nor the purchase
        // count change.
        assertNotNull("billing answers unpaid: the plans stay", driver.find("Monthly"));
        assertEquals(tokens, player().tokens);
        assertEquals(0, player().purchases);
    }
}
