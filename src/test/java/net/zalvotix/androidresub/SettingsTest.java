/*
 * Checks the screens reached from the lobby's Settings button against the shared server state.
 * openSettings runs before each test: it turns the daily bonus off, launches, skips the lobby
 * tutorial and opens Settings, and resetServer turns the bonus back on afterwards. Tests that
 * relaunch the app read the outcome from Initialize's user, as the server returns it.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.ContactUsActivity;
import net.zalvotix.androidresub.ui.DebugActivity;
import net.zalvotix.androidresub.ui.HowItWorksActivity;
import net.zalvotix.androidresub.ui.LegalWebviewActivity;
import net.zalvotix.androidresub.ui.RecentWinnersActivity;
import net.zalvotix.androidresub.ui.SettingsActivity;
import net.zalvotix.androidresub.ui.TransactionsActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, the info screens and the debug screen, from the lobby's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppDriver driver = new AppDriver();
    private State state;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Before
    public void openSettings() throws Exception {
        state = TestServer.get().state;
        state.set("dailyBonus", "false");
        driver.launch();
        // Tapping Skip ends the lobby tutorial, so the Settings button can be reached.
        driver.until(() -> driver.find("Skip") != null);
        driver.tap("Skip");
        driver.tap("Settings");
        assertTrue(driver.current() instanceof SettingsActivity);
    }

    @After
    public void resetServer() {
        state.set("dailyBonus", "true");
    }

    @Test
    public void notificationsToggleChangesTheServersSettingWhichTheNextStartShows() throws Exception {
        State.Player player = state.lastPlayer();
        // New players start with notifications on.
        assertTrue(player.notifications);
        driver.tap("Notifications");
        // The toggle is written to the server; the test waits until the player's record flips.
        driver.until(() -> !player.notifications);
        // Relaunching loads the user again from the server, so the opt-out flag and the same user
        // id show what was saved.
        driver.launch();
        assertTrue(Initialize.get().getUser().isAccountNotificationOptOut());
        assertEquals(player.id, Initialize.get().getUser().getUserid());
    }

    @Test
    public void howItWorksOpensHowItWorks() throws Exception {
        driver.tap("settings_how_it_works_button_background");
        assertTrue(driver.current() instanceof HowItWorksActivity);
    }

    @Test
    public void contactUsSendsTheMessageToTheServer() throws Exception {
        driver.tap("settings_contact_us_background");
        assertTrue(driver.current() instanceof ContactUsActivity);
        ((EditText) driver.find("contact_us_subject")).setText("Hello");
        ((EditText) driver.find("contact_us_message")).setText("Where is my prize?");
        driver.tap("Send");
        driver.until(() -> driver.current() instanceof SettingsActivity);
        // The message is sent form-encoded, with spaces as '+', so it appears in the actions as
        // "body=Where+is+my+prize"; the whole actions list is the failure message.
        assertTrue(state.actions.toString(), state.actions.toString().contains("body=Where+is+my+prize"));
    }

    @Test
    public void infoScreensShowTheirContent() throws Exception {
        driver.tap("Recent winners");
        assertTrue(driver.current() instanceof RecentWinnersActivity);
        // The winners list shows a name taken from the server's data.
        assertTrue(driver.texts().toString(), driver.texts().contains("Sam"));
        // Goes back to Settings, and settle lets the back navigation finish before the next taps.
        driver.current().onBackPressed();
        driver.settle();
        driver.tap("settings_legal_stuff_background");
        driver.tap("legal_terms_button_background");
        assertTrue(driver.current() instanceof LegalWebviewActivity);
    }

    @Test
    public void transactionsListWhatThePlayerDid() throws Exception {
        // Credits 250 on the server before the list is opened, so the list has that amount to
        // show.
        state.credit(state.lastPlayer(), 250, "BONUS", "Stand-in bonus");
        driver.current().onBackPressed();
        driver.settle();
        ((LobbyActivity) driver.current()).showTransactions();
        driver.until(() -> driver.current() instanceof TransactionsActivity && driver.texts().toString().contains("250"));
    }

    @Test
    public void debugUserOverrideMakesTheAppStartAsThatUser() throws Exception {
        // Creates a player registered to another device, so the override switches to an account
        // this device has not used.
        State.Player other = state.newPlayer("another-device", false);
        // Tapping the build version line opens the debug screen.
        driver.tap("buildVersionGame");
        assertTrue(driver.current() instanceof DebugActivity);
        ((EditText) driver.find("user_id_input")).setText(other.id);
        driver.tap("apply");
        // On relaunch the app starts as the overriding user and still renders a screen.
        driver.launch();
        assertEquals(other.id, Initialize.get().getUser().getUserid());
        assertFalse(driver.texts().isEmpty());
    }
}
