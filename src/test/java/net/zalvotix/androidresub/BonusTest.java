/*
 * Drives the app through its bonus screens against TestServer and checks both the views and the
 * server's record of the player. start launches a new player with the daily-bonus flag chosen,
 * skips the tutorial and returns the server's live Player, whose tokens, transactions and timers
 * each test reads as the app acts. hubButtons opens the collect-bonus dialog and gathers its three
 * buttons in layout order, and assertWheelStopsOnTheServersItem turns the wheel's final rotation
 * into a prize amount. The per-test hooks clear the cached initialize reply and restore the shared
 * daily-bonus flag, so no test depends on another having run first.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusSpeedupButtonView;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.LeaderboardActivity;
import net.zalvotix.androidresub.ui.MegaBonusActivity;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The collect-bonus hub, the daily bonus wheel, the season ladder, the leaderboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusTest {
    /**
     * JUnit builds a new instance for each test method, so each test drives its own AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() throws Exception {
        // Gets the shared server once before the first test, so it exists before any launch.
        TestServer.get();
    }

    @Before
    public void newProcess() throws Exception {
        // a new app process holds no init data from an earlier test
        Field cached = Initialize.class.getDeclaredField("sInitializedUser");
        // The field is private and static, so reflection is the only way to reach it; setting it
        // to null means the launch cannot reuse a user cached by an earlier test.
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @After
    public void reset() throws Exception {
        // start and dailyBonusWheelStopsOnTheServersItem change this flag on the shared server
        // state, so it goes back to true after each test.
        TestServer.get().state.dailyBonus = true;
    }

    /** Starts as a new player and waits for the first screen after the launch; the tutorial overlay is skipped. */
    private State.Player start(boolean dailyBonus) throws Exception {
        // Set before the launch so that the server's reply at start decides whether the daily
        // bonus flow opens first.
        TestServer.get().state.dailyBonus = dailyBonus;
        driver.launch();
        // Settles at most 20 times while the launch screen is still in front, so a launch that
        // never moves on cannot loop forever.
        for (int i = 0; i < 20 && driver.current() instanceof LaunchActivity; i++) driver.settle();
        driver.pass(2000);
        // The tutorial overlay is not always shown, so Skip is tapped only when found.
        if (driver.find("Skip") != null) driver.tap("Skip");
        // The returned object is the same one the server updates, so later reads of tokens or
        // timers see the app's effects without a new lookup.
        return TestServer.get().state.players.get(InitializeUtil.getUserId());
    }

    private static long credited(State.Player p, String code) {
        // Returns the amount of the first transaction with this code, or 0 when the player has
        // none; a second credit with the same code would not be counted.
        for (Map<String, Object> t : p.transactions) if (code.equals(t.get("code"))) return ((Number) t.get("amount")).longValue();
        return 0;
    }

    private String text(int id) {
        // Casts to TextView, so the id must name a text view on the activity in front.
        return String.valueOf(((android.widget.TextView) driver.current().findViewById(id)).getText());
    }

    /** The hub's claim/speed-up buttons: mega, mini, free spins. */
    private List<MegaBonusSpeedupButtonView> hubButtons() throws Exception {
        driver.tap("claim_bonus_btn");
        // Gives the dialog a second to build its views before they are searched.
        driver.pass(1000);
        List<MegaBonusSpeedupButtonView> out = new ArrayList<>();
        // Walks the view tree of the hub dialog found by its fragment tag.
        collect(((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("MegaBonusDialogFragment").getView(), out);
        // The hub must hold exactly three buttons, so index 0, 1 and 2 in the tests stay
        // meaningful.
        assertEquals(3, out.size());
        return out;
    }

    private static void collect(View v, List<MegaBonusSpeedupButtonView> out) {
        if (v instanceof MegaBonusSpeedupButtonView) out.add((MegaBonusSpeedupButtonView) v);
        // Depth-first, children in index order, so the list order follows the layout order of the
        // buttons.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The wheel stops on the item the server picked; the result shows what it credited. */
    private void assertWheelStopsOnTheServersItem(long credited, int multiple) {
        // The rotation is rounded, wrapped to one turn and cut into 20-degree items: a rotation of
        // 745.3 rounds to 745, wraps to 25 and gives item 1.
        int item = Math.round(driver.current().findViewById(R.id.wheel_spinner).getRotation()) % 360 / 20;
        // Each item pays 100 times one more than its place in a six-step cycle, times the wheel's
        // multiple: item 1 on the mega wheel is 100 × 2 × 4 = 800.
        assertEquals(credited, 100L * (1 + item % 6) * multiple);
        assertEquals(NumberUtils.commaSeparatedNumber(credited), text(R.id.prizewheel_result));
    }

    @Test
    public void megaWheelFromTheHubLandsOnTheServersPositionAndCreditsOnce() throws Exception {
        State.Player p = start(false);
        hubButtons().get(0).performClick();
        driver.settle();
        assertTrue(driver.current() instanceof MegaBonusActivity);
        // Eleven seconds lets the wheel finish its spin and the server record the credit.
        driver.pass(11000);
        long mega = credited(p, "MEGABONUS");
        assertTrue(mega > 0);
        // The mega wheel pays four times the base item amount.
        assertWheelStopsOnTheServersItem(mega, 4);
        driver.tap("not_now_btn");
        driver.pass(3000);
        assertTrue(driver.current() instanceof LobbyActivity);
        // The balance equals the 5000 a new player holds here plus one mega credit, so the bonus
        // was credited once.
        assertEquals(5000 + mega, p.tokens);
        assertEquals(NumberUtils.commaSeparatedNumber(p.tokens), text(R.id.tokens_value));
        // the claimed bonus shows its timer again, and its button now asks for a video
        MegaBonusSpeedupButtonView mega2 = hubButtons().get(0);
        // After the claim the timer reads three or four hours left; the texts are joined so the
        // regex can search all of them at once.
        assertTrue(driver.texts().toString(), driver.texts().toString().matches(".*0[34]:[0-5]\\d:\\d\\d.*"));
        mega2.performClick();
        driver.settle();
        assertEquals(5000 + mega, p.tokens); // a speed-up runs up to the rewarded video only
        // The button waits in its progress state while a video is requested.
        assertEquals("PROGRESS", String.valueOf(mega2.getState()));
        driver.pass(15000); // no video comes: the player is told so and the button comes back
        assertTrue(driver.texts().contains("No videos are available at this time. Please try again later."));
        assertEquals("SPEEDUP", String.valueOf(mega2.getState()));
        driver.tap("ok");
        // Remembers the bonus time before the speed-up, so the wait below can tell when it moves.
        long at = p.bonusAt.get("MEGABONUS");
        mega2.performClick();
        driver.settle();
        Field bridge = LobbyActivity.class.getDeclaredField("adBridge");
        // The bridge is a private field of the lobby, reached by reflection to call the completion
        // callback directly.
        bridge.setAccessible(true);
        TestServer.get().state.speedUp(p, "MEGABONUS"); // the ad network tells the server, the SDK tells the app
        ((ApplovinBridge) bridge.get(driver.current())).onRewardedVideoCompleted(null);
        // Waits until the server's bonus time is more than an hour (3,600,000 ms) earlier than
        // before.
        driver.until(() -> p.bonusAt.get("MEGABONUS") < at - 3_600_000L);
        driver.pass(1000);
        // With the speed-up applied, the timer now reads one or two hours.
        assertTrue(driver.texts().toString(), driver.texts().toString().matches(".*0[12]:[0-5]\\d:\\d\\d.*"));
        assertEquals("SPEEDUP", String.valueOf(mega2.getState()));
    }

    @Test
    public void megaWheelAlreadySpunNeitherSlidesInNorSpinsAgainWhenTheScreenComesBack() throws Exception {
        State.Player p = start(false);
        hubButtons().get(0).performClick();
        driver.settle();
        driver.pass(11000);
        Activity mega = driver.current();
        assertTrue(mega instanceof MegaBonusActivity);
        long credited = credited(p, "MEGABONUS");
        View wheel = mega.findViewById(R.id.wheel_spinner), slider = mega.findViewById(R.id.bonus_slider);
        // The wheel's rotation and the slider's offset after the spin are the baseline the return
        // is compared against.
        float rotation = wheel.getRotation(), slid = slider.getTranslationX();
        driver.start(new Intent(mega, Activity.class)); // another app comes in front, then the player comes back
        driver.current().finish();
        // The activity back in front must be the same mega wheel instance, not a new one.
        assertEquals(mega, driver.returnFromFinished());
        // until gives up after 8 seconds and returns false when neither view moved in that time.
        assertFalse(driver.until(() -> wheel.getRotation() != rotation || slider.getTranslationX() != slid, 8000));
        // The wheel still rests on the item matching the single credit.
        assertWheelStopsOnTheServersItem(credited, 4);
        driver.tap("not_now_btn");
        driver.pass(3000);
        // One credit only, although the screen came back.
        assertEquals(5000 + credited, p.tokens);
    }

    @Test
    public void miniBonusAndFreeSpinsShowTheirRewardsAndCreditOnce() throws Exception {
        State.Player p = start(false);
        // Index 1 is the second button found in layout order.
        hubButtons().get(1).performClick();
        driver.settle();
        assertTrue(driver.texts().contains("1"));
        // The server's record shows two regular scratches once the mini bonus is open.
        assertEquals(2, p.scratchesRegular);
        driver.tap("claim_prize_id");
        driver.pass(3000);
        hubButtons().get(2).performClick();
        driver.settle();
        assertTrue(driver.texts().contains("10"));
        // The free-spins claim puts ten spins on the server's record.
        assertEquals(10, p.freeSpins);
        driver.tap("claim_prize_id");
        driver.pass(3000);
        // Reopens the hub so its timers are on screen for the check below.
        hubButtons();
        // a second claim before the timer has run out credits nothing and shows no rewards
        ((LobbyActivity) driver.current()).onScratchCardClicked();
        driver.settle();
        assertEquals(2, p.scratchesRegular);
        // No rewards fragment opened, so nothing was shown for the second claim.
        assertNull(((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("WooHooRewardsFragment"));
        // The first timer reads under an hour and a later one under two hours.
        assertTrue(driver.texts().toString(), driver.texts().toString().matches(".*00:5\\d:\\d\\d.*01:5\\d:\\d\\d.*"));
    }

    @Test
    public void dailyBonusAtTheStartOpensTheMegaWheelWithTheDailyCredit() throws Exception {
        State.Player p = start(true);
        assertTrue(driver.current() instanceof MegaBonusActivity);
        // the day's popup shows first; closing it goes on to the wheel
        assertEquals("popups/daily_bonus_day1", ((MegaBonusActivity) driver.current()).getLastDisplayedPopup().getImageName());
        assertEquals(View.VISIBLE, driver.current().findViewById(R.id.news_popup_holder).getVisibility());
        driver.tap("daily_bonus_popup_close");
        // Twelve seconds covers closing the popup plus the wheel's spin.
        driver.pass(12000);
        long mega = credited(p, "MEGABONUS");
        assertWheelStopsOnTheServersItem(mega, 4);
        driver.tap("not_now_btn");
        driver.pass(3000);
        assertTrue(driver.current() instanceof LobbyActivity);
        // Both the mega credit and the daily credit landed on top of the starting 5000.
        assertEquals(5000 + mega + credited(p, "DAILY"), p.tokens);
        assertEquals(NumberUtils.commaSeparatedNumber(p.tokens), text(R.id.tokens_value));
        // the next day (the mega wheel's timer still runs) shows that day's popup alone, then the lobby with its credit
        long before = p.tokens;
        p.lastDaily = "";
        // Closes the app so the next start is a fresh launch.
        driver.close();
        // The same server player object comes back, so the second launch runs as the same user.
        assertTrue(p == start(true) && driver.current() instanceof MegaBonusActivity);
        assertEquals("popups/daily_bonus_day2", ((MegaBonusActivity) driver.current()).getLastDisplayedPopup().getImageName());
        assertEquals(View.VISIBLE, driver.current().findViewById(R.id.news_popup_holder).getVisibility());
        driver.tap("daily_bonus_popup_close");
        driver.pass(3000);
        assertTrue(driver.current() instanceof LobbyActivity);
        // Only the daily credit is added; the mega wheel does not open while its timer runs.
        assertEquals(before + credited(p, "DAILY"), p.tokens);
        assertEquals(NumberUtils.commaSeparatedNumber(p.tokens), text(R.id.tokens_value));
    }

    @Test
    public void dailyBonusWheelStopsOnTheServersItem() throws Exception {
        State.Player p = start(false);
        // Turned on after a launch without it, so the lobby is in front and the next values update
        // carries a daily bonus.
        TestServer.get().state.dailyBonus = true;
        DailyBonus[] bonus = new DailyBonus[1];
        // The call runs on its own thread and is joined before use; the one-element array lets the
        // lambda hand its result back.
        Thread call = new Thread(() -> bonus[0] = UpdateValues.updateValues(RuntimeEnvironment.getApplication(), "LOBBY_RETURN").getDailyBonus());
        call.start();
        call.join();
        Activity lobby = driver.current();
        // The bonus from the server is handed to the daily wheel screen as an extra.
        Intent intent = new Intent(lobby, DailyBonusActivity.class).putExtra(DailyBonusActivity.DAILY_BONUS_PARAM, bonus[0]);
        lobby.startActivityForResult(intent, 1001);
        driver.settle();
        assertTrue(driver.current() instanceof DailyBonusActivity);
        driver.tap("daily_bonus_popup_close"); // closes the day's popup: on to the wheel
        driver.pass(8000);
        // The daily wheel pays the base item amount, a multiple of one.
        assertWheelStopsOnTheServersItem(bonus[0].getBonusSpinValue(), 1);
        driver.pass(3000);
        // After three more seconds the result shows the amount the server credited as DAILY.
        assertTrue(driver.texts().contains(NumberUtils.commaSeparatedNumber(credited(p, "DAILY"))));
        driver.tap("not_now_btn");
        driver.pass(3000);
        assertTrue(driver.current() instanceof LobbyActivity);
    }

    @Test
    public void seasonRankIsClaimedOnceAndItsRewardShown() throws Exception {
        State.Player p = start(false);
        // Twenty-five spins reach rank 2, leaving ranks 1 and 2 to claim.
        p.totalSpins = 25; // rank 2 reached
        driver.tap("season_container_root");
        driver.pass(2000);
        DialogFragment season = (DialogFragment) ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("SeasonDialogFragment");
        List<View> claims = new ArrayList<>();
        // The dialog draws in its own window, so its decor view is searched rather than the
        // activity's.
        rows(season.getDialog().getWindow().getDecorView(), claims);
        // The first claim button found belongs to rank 1.
        claims.get(0).performClick();
        driver.pass(2000);
        assertTrue(driver.texts().contains("RANK 1"));
        assertTrue(driver.texts().toString().contains("+1,000 coins\n+10 entries"));
        driver.tap("rankBonusClaimB");
        driver.pass(1000);
        claims.clear();
        // The rows are collected again because the claim changes which buttons are shown.
        rows(season.getDialog().getWindow().getDecorView(), claims);
        // The first remaining claim button's row shows rank 2 once its non-digits are stripped.
        assertEquals("2", String.valueOf(((android.widget.TextView) ((View) claims.get(0).getParent()).findViewById(R.id.season_view_holder_rank)).getText()).replaceAll("\\D", ""));
        driver.tap("season_fragment_close");
        driver.pass(2000);
        // The 1,000 coins from rank 1 on top of the starting 5000.
        assertEquals(6000, p.tokens);
        assertEquals("6,000", text(R.id.tokens_value));
        // The badge counts the one rank still unclaimed.
        assertEquals("1", text(R.id.scratch_card_stats_bage)); // rank 2 still unclaimed
    }

    private static void rows(View v, List<View> out) {
        // Matches by id, depth-first, so claim buttons come out in row order.
        if (v.getId() == R.id.season_view_holder_button) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void leaderboardShowsTheBoardAndThePlayersPrizeClaimedOnce() throws Exception {
        State.Player p = start(false);
        // A million spins puts this player first on the spins board.
        p.totalSpins = 1_000_000; // first on the spins board
        ((View) driver.find("background").getParent()).performClick(); // the leaderboard billboard
        driver.pass(2000);
        assertTrue(driver.current() instanceof LeaderboardActivity);
        assertTrue(driver.texts().contains(p.name));
        // Accepts the spin count with or without grouping commas.
        assertTrue(driver.texts().contains("1,000,000") || driver.texts().contains("1000000"));
        driver.tap("leader_board_user_get_bonus_iv");
        driver.pass(1000);
        assertTrue(driver.texts().toString().contains("+3,000 coins\n+30 entries"));
        // The prize's 3,000 coins on top of the starting 5000.
        assertEquals(8000, p.tokens);
        driver.tap("Got It!");
        // After the prize is taken the claim button is no longer shown.
        assertFalse(driver.current().findViewById(R.id.leader_board_user_get_bonus_iv).isShown());
    }
}
