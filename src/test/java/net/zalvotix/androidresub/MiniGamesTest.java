/*
 * Drives the app under Robolectric from launch into the match-16 game, the mahjong board and the
 * lobby and sweeps scratch cards, and checks each screen against the player records in the shared
 * server State. Every test reaches its screen through lobby(), directly or through hub() and
 * startRound(). lobby() writes the server settings for the run and assigns the state field, so
 * resetServer can restore those settings afterwards. Helpers advance the main looper by fixed
 * amounts of simulated time, so that flips, closes and removals finish before the next check.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.black.BlackSubRouterActivity;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.game.GameActivity;
import net.zalvotix.androidresub.game.GameAdapter;
import net.zalvotix.androidresub.game.GameLauncherActivity;
import net.zalvotix.androidresub.game.GameState;
import net.zalvotix.androidresub.game.domain.Cell;
import net.zalvotix.androidresub.game.domain.Table;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.mahjong.MahjongActivity;
import net.zalvotix.androidresub.scratch_cards.ScratchView;
import net.zalvotix.androidresub.scratch_cards.sweeps.SweepScratchCardActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Match-16, mahjong, lobby and sweeps scratch cards, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniGamesTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Stays null until lobby() assigns it; resetServer writes through it after each test.
     */
    private State state;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so the server is up before the first launch.
        TestServer.get();
    }

    @After
    public void resetServer() {
        // Puts back the values lobby() changes, because the server state outlives this test: daily
        // bonus on, verified start, five users per device.
        state.set("dailyBonus", "true");
        state.set("startUnverified", "false");
        state.set("maxUsersPerDevice", "5");
    }

    /** From the start to the hub under the lobby (back from the lobby), as a new player. */
    private void hub() throws Exception {
        // Reaches the lobby as an unverified new player, then backs out to the router screen,
        // where the "middle" and "bottom" game tiles are tapped.
        lobby(false);
        driver.back();
        driver.until(() -> driver.current() instanceof BlackSubRouterActivity);
    }

    /** From the start to the lobby as a new player (signed in from the unverified screen when asked). */
    private void lobby(boolean signIn) throws Exception {
        state = TestServer.get().state;
        // With the daily bonus off, launch leads to the lobby tutorial's Skip prompt that is
        // awaited below.
        state.set("dailyBonus", "false");
        state.set("startUnverified", String.valueOf(signIn));
        if (signIn) { // a verified player's account, signed into from the unverified screen (the tests share a device)
            // Raises the per-device cap so one more account can sign in on a device that earlier
            // tests already filled with players.
            state.set("maxUsersPerDevice", "100");
            // The "code-31" in this phone value is the same code passed to signInRedirect below,
            // so the sign-in resolves to this player.
            state.newPlayer("another-device", false).phone = "login:code-31";
        }
        driver.launch();
        if (signIn) {
            driver.tap("launch_sign_in");
            driver.signInRedirect("code-31");
        }
        // Waits for the Skip button as well as the lobby itself, so the tap below always has a
        // target.
        driver.until(() -> driver.current() instanceof LobbyActivity && driver.find("Skip") != null);
        driver.tap("Skip");
    }

    private void waitForText(String text) throws Exception {
        driver.until(() -> driver.texts().contains(text));
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Runs the main looper's tasks that fall due within ms of simulated time; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ----------------------------------------------------------------- match-16

    private List<Cell> board() {
        // Reads the cells straight from the board's adapter, so moves can pair cards by
        // drawableResId without looking at images.
        return ((GameAdapter) ((RecyclerView) driver.find("recycler")).getAdapter()).getItems();
    }

    /** Turns two cards over, as one move, and waits for them to match or close. */
    private void move(int a, int b) {
        RecyclerView recycler = (RecyclerView) driver.find("recycler");
        recycler.findViewHolderForAdapterPosition(a).itemView.performClick();
        // Gives the first card 100 ms of looper time before the second tap.
        idle(100);
        recycler.findViewHolderForAdapterPosition(b).itemView.performClick();
        // 600 ms of looper time lets the pair settle, matched or closed again, before the next
        // move begins.
        idle(600);
    }

    /** Plays the board with {@code misses} mismatched moves first, then matches every pair. */
    private void play(int misses) {
        // Collects the adapter positions of PLAYABLE cells only; any other cell types on the board
        // are never tapped.
        List<Integer> open = new ArrayList<>();
        for (int i = 0; i < board().size(); i++) {
            if (board().get(i).getItemType() == Cell.PLAYABLE) open.add(i);
        }
        // Searches for the first open card whose picture differs from the first one. For example,
        // if positions 0 and 1 show the same picture, other ends at 2.
        int other = 1;
        while (board().get(open.get(other)).drawableResId == board().get(open.get(0)).drawableResId) other++;
        // Each miss turns over the same two cards, which differ, so each one counts as one move
        // and closes again.
        for (int i = 0; i < misses; i++) move(open.get(0), open.get(other));
        // Greedy pairing: take the first open card, find its twin among the rest and play them, so
        // n playable cards take n/2 moves.
        while (!open.isEmpty()) {
            int a = open.remove(0);
            for (int j = 0; j < open.size(); j++) {
                if (board().get(open.get(j)).drawableResId == board().get(a).drawableResId) {
                    // Because j is an int, remove(int) takes out the twin and returns its
                    // position; break is needed because the list has just shrunk.
                    move(a, open.remove(j));
                    break;
                }
            }
        }
    }

    private State.Player startRound() throws Exception {
        hub();
        State.Player player = state.lastPlayer();
        driver.tap("middle");
        // The launcher must show five hearts before a round is started.
        driver.until(() -> driver.current() instanceof GameLauncherActivity && "5".equals(text("hearts")));
        // No refill timer is shown while the hearts are full.
        assertEquals(null, driver.find("timer"));
        driver.tap("start_game_container");
        waitForText("Match all the tiles in 40 moves to win!");
        // Starting the round has already taken one heart on the server, from 5 to 4.
        assertEquals(4, player.hearts);
        driver.tap("Got It");
        return player;
    }

    @Test
    public void match16RoundIsWonForTheServersSeasonPointsAndSpendsAHeart() throws Exception {
        TestServer.get().state.ads = true; // no interstitial is ready: Next deals the next round at once
        State.Player player = startRound();
        play(0);
        waitForText("4x4 Gameboard");
        // The season points come from the server, and the result screen shows the same number.
        assertEquals(360, player.seasonPoints);
        assertTrue(driver.texts().contains("360"));
        // Next deals the second round at once, which spends a second heart, from 4 to 3.
        driver.tap("next");
        waitForText("Match all the tiles in 40 moves to win!");
        assertEquals(3, player.hearts);
        // The new round carries a match token from the server.
        assertTrue(player.matchToken != null);
        driver.tap("Got It");
        play(0);
        waitForText("4x4 Gameboard");
        driver.tap("menu");
        driver.until(() -> driver.current() instanceof GameLauncherActivity && "3".equals(text("hearts")));
        // With hearts below five after the two rounds, the launcher now shows the refill timer.
        assertTrue(driver.find("timer") != null);
        // Turns ads back off in the shared state for the tests that follow.
        state.ads = false;
    }

    @Test
    public void match16RoundOverTheMoveLimitIsLostWithoutSeasonPoints() throws Exception {
        State.Player player = startRound();
        List<Cell> cells = board();
        move(0, 0); // the same card twice is no move
        // Tapping one card twice leaves the counter at "0".
        assertEquals("0", text("game_moves_counter"));
        int other = 1;
        while (cells.get(other).drawableResId == cells.get(0).drawableResId) other++;
        move(0, other); // two cards that differ close again: one move
        assertEquals("1", text("game_moves_counter"));
        // After the 600 ms wait the mismatched first card is back in CLOSE.
        assertEquals(GameState.CLOSE, cells.get(0).state);
        // 32 more misses bring the count to 33 before any pair is matched, so matching the pairs
        // carries it past the 40-move limit.
        play(32);
        waitForText("You went over 40 moves. Try again!");
        // A lost round leaves the season points at zero.
        assertEquals(0, player.seasonPoints);
        // Try again deals a fresh round, which costs another heart: from 4 to 3.
        driver.tap("top_button");
        waitForText("Match all the tiles in 40 moves to win!");
        assertEquals(3, player.hearts);
    }

    @Test
    public void match16WithoutHeartsAsksForOneAndBuyingHeartsIsNotPaidHere() throws Exception {
        hub();
        State.Player player = state.lastPlayer();
        // Zeroes the hearts on the server before the launcher reads them, so it opens showing "0"
        // and a timer.
        player.hearts = 0;
        driver.tap("middle");
        driver.until(() -> driver.current() instanceof GameLauncherActivity && "0".equals(text("hearts")));
        assertTrue(driver.find("timer") != null);
        driver.tap("start_game_container");
        waitForText("You need 1 heart to play.");
        // Buy and the sheet's option are tapped, yet no purchase, heart or match token is
        // recorded, and the launcher stays on top.
        driver.tap("Buy");
        driver.tap("bottom_bage_left");
        driver.show("m16-buy");
        assertTrue(driver.current() instanceof GameLauncherActivity);
        assertEquals(0, player.hearts);
        assertEquals(0, player.purchases);
        assertEquals(null, player.matchToken);
    }

    @Test
    public void match16ConstructorKeepsPlayDisabledWhenTheLastBoardTappedIsUncheckedAgain() throws Exception {
        hub();
        driver.tap("middle");
        driver.until(() -> driver.current() instanceof GameLauncherActivity && "5".equals(text("hearts")));
        // what the launcher opens when the server's next game is the constructor (the stand-in always sends FOUR)
        driver.start(new Intent(driver.current(), GameActivity.class)
                .putExtra(GameActivity.TABLE_TYPE_EXTRA, Table.TYPE_CONSTRUCTOR));
        // Waits until the constructor has built its board choices.
        driver.until(() -> driver.find("ic_3x3") != null);
        // Play stays disabled while no board is chosen.
        assertFalse(driver.find("play_button").isEnabled());
        driver.tap("ic_3x3"); // each tap settles, well past the boards' 120 ms debounce
        assertTrue(driver.find("play_button").isEnabled());
        driver.tap("ic_4x4");
        driver.tap("ic_4x4"); // 4x4 unchecked again: no board is chosen
        // Lets the last toggle pass the boards' debounce before the button's state is read.
        driver.pass(500);
        assertFalse(driver.find("play_button").isEnabled());
    }

    // ----------------------------------------------------------------- scratch cards

    /** Scratches the card's spots one by one, with the finger, until the card is finished. */
    private void scratch() throws Exception {
        driver.until(() -> driver.find("scratch_grid") != null);
        ViewGroup grid = (ViewGroup) driver.find("scratch_grid");
        // One shared downTime for every event, so each pass reaches the grid as a single gesture
        // of ACTION_MOVE events closed by an ACTION_UP.
        long down = SystemClock.uptimeMillis();
        // Stops as soon as the claim button appears, so no spots are scratched after the card is
        // finished.
        for (int i = 0; i < grid.getChildCount() && driver.find("claim_prize_id") == null; i++) {
            View spot = grid.getChildAt(i);
            if (!(spot instanceof ScratchView)) continue;
            // Three passes, each made of five rows at 10, 30, 50, 70 and 90 percent of the spot's
            // height, stepping x by 6 px across the full width. For example, a 60 px wide spot
            // gets 11 points per row, so 55 points per pass.
            for (int pass = 0; pass < 3; pass++) {
                for (int y = 0; y <= 4; y++) {
                    for (int x = 0; x <= spot.getWidth(); x += 6) {
                        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                                spot.getLeft() + x, spot.getTop() + spot.getHeight() * (0.1f + 0.2f * y), 0));
                    }
                }
                grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        spot.getLeft() + 1, spot.getTop() + 1, 0));
                // After each pass, 100 ms of real time pass and then 100 ms of looper time.
                Thread.sleep(100);
                idle(100);
            }
        }
        driver.until(() -> driver.find("claim_prize_id") != null);
    }

    @Test
    public void lobbyRegularAndBonusScratchCardsShowTheirCountsAndCreditTheirPrizes() throws Exception {
        lobby(false);
        State.Player player = state.lastPlayer();
        // Takes the balances before the cards, so each prize is measured as a difference.
        long tokens = player.tokens, entries = player.entries;
        driver.tap("scratch_card_frame");
        driver.until(() -> driver.find("regular_counter") != null);
        // A new player starts with one regular card and no bonus card.
        assertEquals("1", text("regular_counter"));
        assertEquals("0", text("bonus_counter"));
        player.scratchesBonus = 1; // the server hands the player a bonus card meanwhile
        driver.tap("regular_scratch_btn");
        scratch();
        // Scratching the card used it up on the server.
        assertEquals(0, player.scratchesRegular);
        long won = player.tokens - tokens;
        assertTrue(won > 0);
        // %,d groups digits as the default locale does, e.g. a 1500 win is shown as "1,500 coins".
        assertTrue(driver.texts().contains(String.format("%,d coins", won)));
        driver.tap("claim_prize_id");
        // After the claim, the screen shows the server's new grouped balance.
        waitForText(String.format("%,d", player.tokens));
        driver.until(() -> driver.find("back") != null);
        driver.tap("back");
        driver.tap("scratch_card_frame");
        driver.until(() -> driver.find("regular_counter") != null);
        assertEquals("0", text("regular_counter"));
        // Reopening the screen reads the counters again, so the bonus card given meanwhile now
        // shows as "1".
        assertEquals("1", text("bonus_counter"));
        driver.tap("bonus_scratch_btn");
        scratch();
        assertEquals(0, player.scratchesBonus);
        // Entries won are shown as a plain number followed by " Entries".
        assertTrue(driver.texts().contains((player.entries - entries) + " Entries"));
        driver.tap("claim_prize_id");
        waitForText(String.format("%,d", player.entries));
    }

    @Test
    public void sweepsScratchCardWithACashPrizeAsksForTheEmail() throws Exception {
        // Signs in with the verified account from the unverified screen, which this test needs for
        // the sweeps path.
        lobby(true);
        // The signed-in player is found by the user id the app was initialized with, not by
        // lastPlayer, because lobby(true) creates an extra player.
        State.Player player = state.players.get(Initialize.get().getUser().getUserid());
        player.scratchesSweep = 1; // won on the server, e.g. as a season reward
        // Goes back from the lobby to the router, then on to the sweeps schedule, where the sweep
        // card can be opened.
        driver.back();
        driver.until(() -> driver.current() instanceof BlackSubRouterActivity);
        driver.tap("back_button");
        driver.until(() -> driver.current() instanceof BlackSweepstakesScheduleActivity);
        driver.tap("scratch_card_view");
        driver.until(() -> driver.current() instanceof SweepScratchCardActivity && driver.find("regular_counter") != null);
        assertEquals("1", text("regular_counter"));
        driver.tap("scratch_card_image_id");
        scratch();
        // Scratching used up the sweep card on the server.
        assertEquals(0, player.scratchesSweep);
        driver.show("sweep-card");
        driver.tap("claim_prize_id");
        // Claiming a cash prize opens a form whose Submit button is awaited here.
        waitForText("Submit");
        ((TextView) driver.find("email")).setText("winner@example.com");
        driver.tap("Submit");
        // Waits until the server has stored the address typed into the form.
        driver.until(() -> "winner@example.com".equals(player.email));
        driver.settle();
        driver.show("sweep-email");
    }

    // ----------------------------------------------------------------- mahjong

    private static boolean same(View a, View b) {
        // Two tiles count as the same when their first child's background drawables share a
        // ConstantState, which Android shares among drawables loaded from the same resource.
        return ((ViewGroup) a).getChildAt(0).getBackground().getConstantState()
                == ((ViewGroup) b).getChildAt(0).getBackground().getConstantState();
    }

    @Test
    public void mahjongBoardIsPlayedToItsEnd() throws Exception {
        hub();
        driver.tap("bottom");
        driver.until(() -> driver.current() instanceof MahjongActivity);
        ViewGroup tiles = (ViewGroup) driver.find("tilesGroup");
        // A new board deals 36 tiles; the replay at the end checks for the same count.
        assertEquals(36, tiles.getChildCount());
        // free: nothing on it and one side open. The bottom layer's first row (tiles 0-5) has nothing on it, its
        // second row (6-11) lies under the middle layer
        View corner = tiles.getChildAt(0), between = tiles.getChildAt(1), covered = tiles.getChildAt(6);
        // Clicks on a tile that is not free leave its alpha at 1, so it is not selected, while a
        // free corner tile dims when it is selected.
        between.performClick();
        covered.performClick();
        assertEquals(1f, between.getAlpha(), 0f);
        assertEquals(1f, covered.getAlpha(), 0f);
        corner.performClick();
        assertTrue(corner.getAlpha() < 1f);
        // A second click on the corner unselects it before the solver loop begins.
        corner.performClick();
        // a player taps a tile and then each tile that looks the same; a pair of free tiles leaves the board
        boolean progress = true;
        // Repeats full sweeps until the end dialog appears or a sweep removes no pair.
        while (progress && driver.find("mah_title_dlg") == null) {
            progress = false;
            for (int i = 0; i < tiles.getChildCount() && !progress; i++) {
                View tile = tiles.getChildAt(i);
                tile.performClick();
                // An alpha below 1 marks the tile as selected, which only a free tile allows.
                if (tile.getAlpha() == 1f) continue; // not free
                for (int j = 0; j < tiles.getChildCount() && !progress; j++) {
                    View other = tiles.getChildAt(j);
                    if (other != tile && same(tile, other)) {
                        other.performClick();
                        // A matched pair is taken off the board, so other's parent becomes null.
                        progress = other.getParent() == null;
                        // If other is left selected instead of matched, a second click unselects
                        // it.
                        if (!progress && other.getAlpha() != 1f) other.performClick();
                    }
                }
                // With no twin removed, tile is unselected before the next one is tried.
                if (!progress && tile.getAlpha() != 1f) tile.performClick();
            }
            // Gives 100 ms of looper time after each sweep.
            idle(100);
        }
        driver.settle();
        driver.show("mahjong-end");
        // An empty board means every pair was cleared; otherwise the game has run out of moves.
        boolean won = tiles.getChildCount() == 0;
        assertTrue(driver.texts().contains(won ? "You cleared the board!" : "No more moves left."));
        driver.tap(won ? "Play Again" : "Try Again");
        // Replaying deals 36 fresh tiles into the same group.
        assertEquals(36, tiles.getChildCount());
    }
}
