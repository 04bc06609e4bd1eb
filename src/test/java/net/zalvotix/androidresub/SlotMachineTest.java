/*
 * Opens slot games from the lobby under Robolectric and spins them against the test server,
 * setting state.nextStops to force wins, bonus games and free spins. Each test then checks stakes,
 * payouts, levels and balances on the server's player record and on screen. openSlot prepares a
 * test by setting the new player's balance after launch and before the game tile is tapped. The
 * @After hook closes the driver and clears the server flags, so forced stops, dropped replies and
 * timed work do not carry into the next test.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.PayoutActivity;
import net.zalvotix.androidresub.ui.PayoutIntroActivity;
import net.zalvotix.androidresub.ui.PayoutPaylinesActivity;
import net.zalvotix.androidresub.ui.PayoutRulesActivity;
import net.zalvotix.androidresub.ui.PayoutWildsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.text.NumberFormat;
import java.util.Map;

/** Slot machines opened from the lobby, spun against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EndlessAnimatorShadow.class)
public class SlotMachineTest {
    /** Stops paying AAAAA on three lines (225 at bet 1), three bonus symbols, three free-spin symbols. */
    static final int[] WIN = {29, 26, 23, 20, 17}, BONUS = {16, 13, 10, 0, 0}, FREE_SPINS = {20, 17, 14, 0, 0};

    private final AppDriver driver = new AppDriver();
    private State state;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * ShadowMediaPlayer rejects sources that have no MediaInfo, so every source gets an empty one.
     */
    @Before
    public void sounds() {
        // the host plays the game's sound files (Robolectric knows none by default): the bonus game starts its music
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void reset() {
        driver.close(); // the slot's timed sweeps entering must not run on into the next test
        // Restores the server flags: daily bonus on, no tutorial game, no forced stops, spin
        // replies delivered.
        state.dailyBonus = true;
        state.tutorialGame = false;
        state.nextStops = null;
        state.dropSpinReply = false;
    }

    /** A new player: launch, skip the lobby tutorial, tap the first game tile, close the game's intro. */
    private SlotMachineActivity openSlot(long tokens) throws Exception {
        state = TestServer.get().state;
        state.dailyBonus = false;
        // Running with -Dlog=true sends Robolectric's log to standard output.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        driver.launch();
        // until with a timeout returns whether the condition came true, so assertTrue fails when
        // it times out.
        assertTrue(driver.until(() -> driver.find("Skip") != null, 30000));
        driver.tap("Skip");
        // The balance is set once the account exists but before the slot opens, so the slot's
        // counter starts from it, e.g. 5000 shows as "5,000".
        state.lastPlayer().tokens = tokens;
        driver.tap("game_icon");
        // Waits for the slot view to reach full alpha, so taps land on a visible machine.
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity && driver.find("slot_machine") != null
                && driver.find("slot_machine").getAlpha() == 1f, 30000));
        // The game's intro is not always shown, so it is tapped only when present.
        if (driver.find("slot_machine_intro") != null) {
            driver.tap("slot_machine_intro");
        }
        return (SlotMachineActivity) driver.current();
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    private State.Player player() {
        return state.lastPlayer();
    }

    /** Waits until the screen shows the server's balance in the action bar, where the won coins fly, and in the
     *  slot's own token counter. */
    private void assertBalanceShown() throws Exception {
        // Formats with the default locale's grouping, as the screen does, e.g. 5432 becomes
        // "5,432".
        String tokens = NumberFormat.getIntegerInstance().format(player().tokens);
        assertTrue("shows " + text("sweeps_action_bar_tokens") + " and " + text("slot_token_counter") + ", server " + tokens,
                driver.until(() -> tokens.equals(text("sweeps_action_bar_tokens")) && tokens.equals(text("slot_token_counter")), 15000));
    }

    @SuppressWarnings("unchecked")
    private long lastPayout() {
        // Reads totalPayout from the last spin's results map; the Number cast accepts any numeric
        // type the map holds.
        return ((Number) ((Map<String, Object>) player().lastSpinData.get("results")).get("totalPayout")).longValue();
    }

    @Test
    public void lobbyTileOpensItsSlotMachineWithReelsBetAndLines() throws Exception {
        SlotMachineActivity slot = openSlot(5000);
        String game = slot.getIntent().getStringExtra("_game_id_");
        // Opening the game unpacks its assets under the files directory, one folder per game id.
        assertTrue(new File(slot.getFilesDir(), "unpackedgame/" + game + "/icons/A.png").exists());
        assertEquals("$1", text("bet_amount"));
        assertEquals("10", text("lines_amount"));
        assertEquals("$10", text("total_bet"));
        assertEquals("5,000", text("slot_token_counter"));
        // The slot view holds one child besides the reels, so subtracting one gives five reels.
        assertEquals(5, ((android.view.ViewGroup) driver.find("slot_machine")).getChildCount() - 1);
    }

    @Test
    public void spinLandsTheServersStopsAndPaysWhatItComputed() throws Exception {
        openSlot(5000);
        driver.tap("increment_bet");
        driver.tap("decrement_lines");
        assertEquals("$18", text("total_bet")); // bet 2 x 9 lines
        state.nextStops = WIN;
        driver.tap("slot_spin_button");
        assertEquals("4,982", text("slot_token_counter")); // while the reels spin: balance less the stake
        assertTrue(driver.until(() -> text("total_win").length() > 0, 30000));
        assertEquals(450, lastPayout()); // AAAAA on lines 1, 3, 7 (50 each), BBBBB on line 2 (70), AAA on line 9 (5); x bet 2
        assertEquals("$" + lastPayout(), text("total_win"));
        // 5000 - 18 + 450 = 5432: stake taken, payout added.
        assertEquals(5000 - 18 + 450, player().tokens);
        assertBalanceShown();
    }

    @Test
    public void maxBetSpinsAtTheTopBetAndItsLevelUpShows() throws Exception {
        SlotMachineActivity slot = openSlot(5000);
        // Max bet raises the bet to 100 and spins at that stake.
        driver.tap("max_bet_button_background");
        assertEquals("$100", text("bet_amount"));
        assertEquals("$1000", text("total_bet")); // 100 x 10 lines
        assertTrue(driver.until(() -> slot.getSupportFragmentManager().findFragmentByTag("Level Up") != null, 30000));
        assertEquals(2, player().level);
        assertEquals(1, player().totalSpins);
        // For example, with a payout of 0: 5000 - 1000 + 0 + 2000 = 6000.
        assertEquals(5000 - 1000 + lastPayout() + 2000, player().tokens); // stake, win, level 2 bonus
        assertTrue(driver.until(() -> "2".equals(text("current_level")), 15000));
        assertBalanceShown();
    }

    @Test
    public void longPressAutospinsUntilTheSpinButtonIsTapped() throws Exception {
        openSlot(5000);
        // A long press starts autospin.
        driver.find("slot_spin_button").performLongClick();
        assertTrue(driver.until(() -> player().totalSpins >= 2, 40000));
        driver.tap("slot_spin_button");
        // until with a condition that never holds just waits out the time; this 5 s lets any spin
        // still in flight finish.
        driver.until(() -> false, 5000);
        long spins = player().totalSpins;
        // The count is unchanged after another 4 s, so autospin has stopped.
        driver.until(() -> false, 4000);
        assertEquals(spins, player().totalSpins);
    }

    @Test
    public void freeSpinsWonRunByThemselvesWithoutStake() throws Exception {
        openSlot(5000);
        state.nextStops = FREE_SPINS;
        driver.tap("slot_spin_button");
        // The forced stops award five free spins.
        assertTrue(driver.until(() -> player().freeSpins == 5, 20000));
        long tokens = player().tokens;
        assertTrue(driver.until(() -> player().freeSpins == 4, 60000)); // the first free spin, started by the game
        // A free spin takes no stake: the balance grows only by its payout.
        assertEquals(tokens + lastPayout(), player().tokens);
        // The counter may show "4" or "3", because the next free spin may already have started.
        assertTrue(driver.until(() -> "4".equals(text("freespin_counter")) || "3".equals(text("freespin_counter")), 10000));
    }

    @Test
    public void notEnoughTokensAuditsTheBetAndOpensGetCoins() throws Exception {
        // 5 tokens are below the default $10 total bet, so the spin opens the store.
        openSlot(5);
        driver.tap("slot_spin_button");
        assertTrue(driver.current() instanceof TokenPurchaseActivity);
        assertEquals(0, player().totalSpins);
        // The "&" after the amount makes sure the audited bet is exactly 10, not 100.
        assertTrue(state.actions.stream().anyMatch(a -> a.contains("eventtype=OVERBET") && a.contains("betamount=10&")));
        driver.current().finish();
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity, 10000));
        driver.until(() -> false, 3000); // the store closed stays closed
        assertTrue(driver.current() instanceof SlotMachineActivity);
        // The store was audited once, even after it closed and the slot stayed open.
        assertEquals(1, state.actions.stream().filter(a -> a.contains("eventtype=OVERBET")).count());
        driver.tap("max_bet_button_background"); // 100 x 10 lines > 5 tokens
        assertTrue(driver.current() instanceof TokenPurchaseActivity);
        assertEquals(0, player().totalSpins);
    }

    @Test
    public void spinWhoseReplyIsLostIsRecoveredThroughTheSpinCheck() throws Exception {
        openSlot(5000);
        state.nextStops = WIN;
        // The server drops its reply to the spin, so the result has to arrive through the spin
        // check.
        state.dropSpinReply = true;
        driver.tap("slot_spin_button");
        assertTrue(driver.until(() -> text("total_win").length() > 0, 30000));
        assertEquals(1, player().totalSpins);
        // At bet 1 the forced win pays $225, and it is counted as one spin only.
        assertEquals("$225", text("total_win"));
        assertBalanceShown();
    }

    @Test
    public void bonusSymbolsOpenTheBonusGameWhosePicksPay() throws Exception {
        SlotMachineActivity slot = openSlot(5000);
        state.nextStops = BONUS;
        driver.tap("slot_spin_button");
        assertTrue(driver.until(() -> slot.getSupportFragmentManager().findFragmentByTag("Bonus Game") != null
                && driver.find("bonus_total_amount") != null, 30000));
        // bonusValues are read from the server's spin results.
        int[] values = (int[]) ((Map<?, ?>) player().lastSpinData.get("results")).get("bonusValues");
        assertTrue(driver.until(() -> driver.find("bonus_end_screen_win_amount") != null, 30000)); // picks itself
        // The end screen shows the sum of the first three values, e.g. 10, 20 and 30 make "60".
        assertTrue(text("bonus_end_screen_win_amount").contains(String.valueOf(values[0] + values[1] + values[2])));
        driver.tap("bonus_end_screen_dismiss_button");
        assertBalanceShown();
    }

    @Test
    public void backDuringTheBonusGameEndsItAndTheSlotSpinsAgain() throws Exception {
        SlotMachineActivity slot = openSlot(5000);
        state.nextStops = BONUS;
        driver.tap("slot_spin_button");
        assertTrue(driver.until(() -> slot.getSupportFragmentManager().findFragmentByTag("Bonus Game") != null
                && driver.find("bonus_total_amount") != null, 30000));
        driver.back();
        assertTrue(driver.until(() -> slot.getSupportFragmentManager().findFragmentByTag("Bonus Game") == null, 10000));
        assertBalanceShown(); // the spin's and the picks' coins: the slot is not left waiting for the bonus game's end
        // Clears the forced stops, so the next spin is an ordinary one.
        state.nextStops = null;
        driver.tap("slot_spin_button");
        assertTrue(driver.until(() -> player().totalSpins == 2, 30000));
    }

    @Test
    public void newPlayersTutorialSpinsWinsVisitsTheSweepsAndFinishes() throws Exception {
        state = TestServer.get().state;
        state.dailyBonus = false;
        // Asks the server to start the new player on the tutorial game.
        state.tutorialGame = true;
        driver.launch();
        assertTrue(driver.until(() -> driver.find("click_placeholder") != null, 30000));
        driver.tap("click_placeholder"); // lobby page 1 -> the tutorial's slot
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity
                && driver.find("click_placeholder") != null, 40000)); // page 2
        // The tutorial opens this slot game id.
        assertEquals("1gold_rush", driver.current().getIntent().getStringExtra("_game_id_"));
        driver.tap("click_placeholder"); // spins
        assertTrue(driver.until(() -> player().totalSpins == 1 && driver.find("click_placeholder") != null, 30000)); // page 3
        driver.tap("click_placeholder"); // spins again: the big win, then page 4
        assertTrue(driver.until(() -> player().totalSpins == 2 && driver.find("click_placeholder") != null, 30000));
        driver.tap("click_placeholder"); // page 4 -> the rules, then the sweeps schedule
        // The rules dialog does not always appear, so its OK is tapped only when present.
        if (driver.find("ok") != null) {
            driver.tap("ok");
        }
        assertTrue(driver.until(() -> driver.find("btn_close") != null, 20000));
        driver.tap("btn_close");
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity
                && driver.find("click_placeholder") != null, 20000)); // page 5
        driver.tap("click_placeholder");
        // The server records the tutorial as finished.
        assertTrue(player().tutorial);
        assertTrue(player().tokens > 5000 - 20); // the tutorial's spins won
    }

    @Test
    public void openSweepsAreEnteredWhilePlaying() throws Exception {
        openSlot(5000);
        // The slot enters the open sweepstakes by itself while it stays open; three entries are
        // expected.
        assertTrue(driver.until(() -> player().sweepEntries.size() == 3, 45000));
        assertTrue(driver.until(() -> driver.find("animation_text_container") != null, 20000));
        // Each entry leaves a bonus record whose key starts with SWEEPSTAKES.
        assertEquals(3, player().bonusAt.keySet().stream().filter(k -> k.startsWith("SWEEPSTAKES")).count());
        String entries = NumberFormat.getIntegerInstance().format(player().entries);
        // The slot's entries counter catches up to the server's grouped total.
        assertTrue("shows " + text("slot_entries_counter") + ", server " + entries,
                driver.until(() -> entries.equals(text("slot_entries_counter")), 30000));
    }

    /** The slot machine's info leads through its payout screens: intro, pays, wilds, paylines, rules. */
    @Test
    public void infoLeadsThroughThePayoutScreensOfTheGame() throws Exception {
        openSlot(5000);
        driver.tap("open_info");
        // Some games skip the intro screen and open straight on the pays screen.
        assertTrue(driver.current() instanceof PayoutIntroActivity || driver.current() instanceof PayoutActivity);
        if (driver.current() instanceof PayoutIntroActivity) {
            driver.tap("Next");
        }
        assertTrue(driver.current() instanceof PayoutActivity);
        driver.tap("Next");
        assertTrue(driver.current() instanceof PayoutWildsActivity);
        driver.tap("Next");
        assertTrue(driver.current() instanceof PayoutPaylinesActivity);
        driver.tap("Next");
        assertTrue(driver.current() instanceof PayoutRulesActivity);
    }
}
