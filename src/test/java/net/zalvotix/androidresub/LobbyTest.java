package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.HowItWorksActivity;
import net.zalvotix.androidresub.ui.SettingsActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The lobby, its hero billboards, My Entries: from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Before
    public void newPlayerWithoutDailyBonus() throws Exception {
        TestServer.get().state.dailyBonus = false;
        // a new process starts without the cached initialize reply (Robolectric keeps static fields)
        Field cached = Initialize.class.getDeclaredField("sInitializedUser");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @After
    public void reset() throws Exception {
        TestServer.get().state.dailyBonus = true;
        TestServer.get().state.popups.clear();
        TestServer.get().state.storeMode = false;
        TestServer.get().state.down = false;
    }

    private State state() throws Exception {
        return TestServer.get().state;
    }

    /** The stand-in's record of the player this app runs as. */
    private State.Player player() throws Exception {
        return state().players.get(DataModule.provideRepo().userId());
    }

    /** Launches as a new player and runs until the lobby shows its game grid. */
    private LobbyActivity lobby() throws Exception {
        driver.launch();
        until(() -> driver.current() instanceof LobbyActivity && grid() != null && grid().getChildCount() > 0);
        return (LobbyActivity) driver.current();
    }

    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            driver.settle();
        }
        assertTrue("not reached on " + driver.current() + ": " + driver.texts(), done.getAsBoolean());
    }

    private ViewGroup grid() {
        ViewGroup wrapper = driver.current().findViewById(R.id.lobby_game_wrapper);
        return wrapper == null || wrapper.getChildCount() == 0 ? null : (ViewGroup) wrapper.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    @Test
    public void lobbyShowsThePlayerLocksGamesAboveTheLevelAndTeachesTheFirstRun() throws Exception {
        lobby();
        State.Player player = player();
        assertEquals(String.format("%,d", player.tokens), text(R.id.tokens_value));
        assertEquals(String.valueOf(player.entries), text(R.id.entries_value));
        ViewGroup grid = grid();
        assertEquals(3, grid.getChildCount());
        // fruits and gems (level 1) play; sevens (level 5) shows its padlock
        assertTrue(grid.getChildAt(0).getTag() != null && grid.getChildAt(1).getTag() != null);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.icon2).getVisibility());
        assertEquals(null, grid.getChildAt(2).getTag());
        driver.tap("Skip"); // the first-run tutorial
        until(() -> player.tutorial);
        for (int i = 0; i < 3; i++) {
            View tile = grid.getChildAt(i);
            assertTrue(tile.getWidth() + " x " + tile.getHeight(), tile.getWidth() > 0 && tile.getHeight() > 0);
        }
        // a finger reaches the tiles where they show: the locked one swings its padlock and loads no game, a
        // playable one opens its game
        View locked = grid.getChildAt(2);
        tapTile(locked);
        assertTrue(locked.findViewById(R.id.icon2).getAnimation() != null);
        assertEquals(null, ((LobbyActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("fragment_loading_game"));
        tapTile(grid.getChildAt(0));
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity, 20000));
    }

    /** Scrolls the centre until the tile ends at its right edge (the billboards slide aside as the frame is
     *  drawn), then taps the middle of the tile's part beside the billboards. */
    private void tapTile(View tile) throws Exception {
        View centre = driver.current().findViewById(R.id.center_content_holder_id);
        int[] at = new int[2], edge = new int[2];
        tile.getLocationInWindow(at);
        centre.getLocationInWindow(edge);
        centre.scrollTo(centre.getScrollX() + at[0] + tile.getWidth() - edge[0] - centre.getWidth(), 0);
        ReflectionHelpers.callInstanceMethod(centre.getViewTreeObserver(), "dispatchOnScrollChanged");
        driver.pass(1000);
        tile.getLocationInWindow(at);
        android.graphics.Rect billboards = new android.graphics.Rect();
        driver.current().findViewById(R.id.horizontal_scroll_billboards_id).getGlobalVisibleRect(billboards);
        float left = Math.max(at[0], billboards.right);
        assertTrue(left < at[0] + tile.getWidth());
        driver.tapAt((left + at[0] + tile.getWidth()) / 2f, at[1] + tile.getHeight() / 2f);
    }

    @Test
    public void lobbyPopupsShowOneAfterAnotherAndReportTheirClicks() throws Exception {
        state().popups.add("welcome");
        state().popups.add("news");
        LobbyActivity lobby = lobby();
        driver.tap("Skip");
        assertEquals("welcome", lobby.getLastDisplayedPopup().getCampaignName());
        hotspot(lobby, 1).performClick(); // its IAP spot
        until(() -> "news".equals(lobby.getLastDisplayedPopup().getCampaignName()));
        assertTrue(state().actions.toString(), state().actions.toString().contains("/popupclicked?")
                && state().actions.toString().contains("userid=" + player().id + "&campaignid=welcome&action=IAP&popupid=p_welcome"));
        hotspot(lobby, 0).performClick(); // its CLOSE spot
        until(() -> lobby.findViewById(R.id.news_popup_holder).getVisibility() == View.GONE);
    }

    @Test
    public void returningToTheLobbyRefreshesTheValuesAndCountsUpAPopupBonus() throws Exception {
        lobby();
        driver.tap("Skip");
        player().entries += 5;
        state().popups.add("gift:1000");
        driver.tap("settings_button");
        driver.current().onBackPressed();
        LobbyActivity lobby = (LobbyActivity) driver.settle();
        until(() -> lobby.getLastDisplayedPopup() != null);
        assertEquals("15", text(R.id.entries_value));
        hotspot(lobby, 0).performClick();
        until(() -> "6,000".equals(text(R.id.tokens_value)) && lobby.findViewById(R.id.news_popup_holder).getVisibility() == View.GONE);
    }

    @Test
    public void aClosedPopupLetsTheLobbyBuildItsGameGridAgainInPlaceOfTheOldOne() throws Exception {
        state().storeMode = true;
        state().popups.add("news");
        LobbyActivity lobby = lobby();
        driver.tap("Skip");
        until(() -> lobby.getLastDisplayedPopup() != null);
        hotspot(lobby, 0).performClick(); // its CLOSE spot: a popup without a bonus lets the next return rebuild the grid
        until(() -> lobby.findViewById(R.id.news_popup_holder).getVisibility() == View.GONE);
        driver.pass(2000);
        ViewGroup wrapper = lobby.findViewById(R.id.lobby_game_wrapper);
        View old = grid();
        driver.tap("tokens_frame"); // the store opens over the lobby, and back returns to it
        driver.back();
        driver.returnFromFinished();
        until(() -> wrapper.getChildAt(wrapper.getChildCount() - 1) != old);
        assertEquals(1, wrapper.getChildCount());
    }

    @Test
    public void lobbyControlsLeadWhereTheCodeSendsThem() throws Exception {
        LobbyActivity lobby = lobby();
        driver.tap("Skip");
        driver.tap("lobby_user_text"); // the player's picture opens the level progress
        assertTrue(driver.texts().contains("0%"));
        driver.tap("lobby_open_my_account_button");
        assertTrue(lobby.getSupportFragmentManager().findFragmentByTag("MY_ACCOUNT") != null);
        driver.tap("lobby_enter_sweep_btn"); // the sweep center's rules come first
        assertTrue(driver.texts().contains("No purchase necessary. See the official rules for details."));
        assertTrue(driver.tap("settings_button") instanceof SettingsActivity);
    }

    @Test
    public void collectBonusHubWhoseImageCannotBeFetchedClosesInsteadOfStayingEmpty() throws Exception {
        LobbyActivity lobby = lobby();
        driver.tap("Skip");
        state().down = true; // the hub's background image can't be fetched (no earlier test in this class showed it)
        driver.tap("claim_bonus_btn");
        driver.pass(3000);
        state().down = false;
        assertTrue(lobby.getSupportFragmentManager().findFragmentByTag("MegaBonusDialogFragment") == null);
    }

    /** The tappable spots of the popup in front, in the server's order. */
    private static View hotspot(LobbyActivity lobby, int index) {
        ViewGroup content = (ViewGroup) ((ViewGroup) lobby.findViewById(R.id.news_popup_holder)).getChildAt(0);
        return ((ViewGroup) content.getChildAt(1)).getChildAt(index);
    }

    @Test
    public void billboardActionLeadsWhereItSays() throws Exception {
        lobby();
        ViewGroup heroes = driver.current().findViewById(R.id.container_images);
        // the carousel holds the server's four heroes between copies of the last and the first
        assertEquals(6, heroes.getChildCount());
        heroes.getChildAt(1).performClick();
        assertTrue(driver.settle() instanceof HowItWorksActivity);
    }

    @Test
    public void popupBillboardOpensItsCampaignsPopup() throws Exception {
        LobbyActivity lobby = lobby();
        driver.tap("Skip");
        ((ViewGroup) lobby.findViewById(R.id.container_images)).getChildAt(3).performClick();
        until(() -> lobby.getLastDisplayedPopup() != null && lobby.findViewById(R.id.news_popup_holder).getVisibility() == View.VISIBLE);
        assertEquals("welcome", lobby.getLastDisplayedPopup().getCampaignName());
    }

    @Test
    public void myEntriesListsTheBundlesAndEntersASweep() throws Exception {
        LobbyActivity lobby = lobby();
        driver.tap("Skip");
        driver.tap("entries_frame");
        until(() -> lobby.getSupportFragmentManager().findFragmentByTag("MyEntriesFragment") != null);
        View entries = lobby.getSupportFragmentManager().findFragmentByTag("MyEntriesFragment").getView();
        TextView daily = entries.findViewById(R.id.daily_bundle_widget).findViewById(R.id.entries);
        assertEquals("10", daily.getText().toString());
        View enter = entries.findViewById(R.id.lobby_enter_sweep_btn);
        until(enter::isShown);
        enter.performClick();
        until(() -> "35".equals(daily.getText().toString()));
        assertEquals(35, player().entries);
        // the next entry is 8 hours away: the timer shows the hours
        TextView timer = entries.findViewById(R.id.lobby_sweep_timer).findViewById(R.id.sweep_slot_machine_view_timer);
        until(() -> timer.isShown() && timer.getText().toString().matches("0[78]:[0-5]\\d:[0-5]\\d"));
        driver.tap("close_btn");
        until(() -> lobby.getSupportFragmentManager().findFragmentByTag("MyEntriesFragment") == null);
        assertEquals("35", text(R.id.entries_value));
    }
}
