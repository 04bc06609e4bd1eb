/*
 * Launches the app from its launcher activity against TestServer and checks where the start ends
 * up for each server setting. Each test first sets values on the shared server state through set,
 * which also keeps a reference to it; after each test resetServer puts the same keys back to their
 * defaults through that reference. The cases cover a new player reaching the lobby, a too-old
 * version, a down server, an unverified player logging out to a new guest, and the device and user
 * limits on sign-in.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, from the manifest's launcher activity, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Assigned by set, which every test calls before the launch.
     */
    private State state;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @After
    public void resetServer() throws Exception {
        // Restores each key a test may change, so the next test starts from the defaults.
        state.set("minVersion", "0");
        state.set("down", "false");
        state.set("startUnverified", "false");
        state.set("dailyBonus", "true");
        state.set("maxDevicesPerUser", "5");
        state.set("maxUsersPerDevice", "5");
    }

    private void set(String name, String value) throws Exception {
        state = TestServer.get().state;
        state.set(name, value);
    }

    private void waitForText(String text) throws Exception {
        // Waits until the text appears among the texts on screen.
        driver.until(() -> driver.texts().contains(text));
    }

    @Test
    public void newPlayerReachesTheLobbyWithTheServersPlayer() throws Exception {
        set("dailyBonus", "false");
        driver.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZalvoTixApplication);
        assertTrue("reached " + driver.current(), driver.current() instanceof LobbyActivity);
        // The token balance is shown with grouping commas, so 5000 reads 5,000.
        waitForText(String.format("%,d", state.lastPlayer().tokens));
        assertTrue(driver.texts().contains(String.valueOf(state.lastPlayer().entries)));
    }

    @Test
    public void badVersionShowsUpdateRequired() throws Exception {
        set("minVersion", "99");
        driver.launch();
        assertTrue(driver.current() instanceof LaunchActivity);
        assertTrue(driver.texts().contains("Update Required"));
    }

    @Test
    public void serverDownShowsConnectionError() throws Exception {
        set("down", "true");
        driver.launch();
        assertTrue(driver.current() instanceof LaunchActivity);
        assertTrue(driver.texts().contains("Can't Connect"));
    }

    @Test
    public void unverifiedPlayerLogsOutToAFreshGuestWhoReachesTheLobby() throws Exception {
        set("startUnverified", "true");
        set("dailyBonus", "false");
        driver.launch();
        assertTrue(driver.find("launch_sign_in").isShown());
        // Remembers the unverified player before logging out.
        String unverified = state.lastPlayer().id;
        driver.tap("launch_log_out");
        driver.until(() -> driver.current() instanceof LobbyActivity);
        State.Player guest = state.lastPlayer();
        // The guest is a different server player from the unverified one.
        assertNotEquals(unverified, guest.id);
        // The app's initialized user is the new guest.
        assertEquals(guest.id, Initialize.get().getUser().getUserid());
    }

    @Test
    public void signInOverTheDeviceLimitShowsItsDialog() throws Exception {
        set("startUnverified", "true");
        set("maxDevicesPerUser", "0");
        driver.launch();
        driver.tap("launch_sign_in");
        // Completes sign-in by handing the app a redirect carrying this code.
        driver.signInRedirect("code-1");
        waitForText("You've reached the maximum of 5 devices for this account.");
    }

    @Test
    public void signInToAnotherPlayersAccountOverTheUserLimitShowsItsDialog() throws Exception {
        set("startUnverified", "true");
        set("maxUsersPerDevice", "1");
        // Creates a player on another device and ties the code used below to it, so the sign-in
        // lands on that account.
        state.newPlayer("another-device", false).phone = "login:code-2";
        driver.launch();
        driver.tap("launch_sign_in");
        driver.signInRedirect("code-2");
        // The user limit of 1 set above is what this sign-in goes over.
        waitForText("You've reached the maximum of 5 users on this device.");
    }
}
