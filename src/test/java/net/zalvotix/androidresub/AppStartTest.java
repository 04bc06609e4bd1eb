package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1: the start, from the manifest's launcher activity, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Test
    public void launcherStartsWithTheApplicationAndRoutesToTheLobby() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZalvoTixApplication);
        AppDriver driver = new AppDriver();
        Activity reached = driver.launch();
        assertTrue("reached " + reached, reached instanceof LobbyActivity || reached.getClass().getName().contains("Bonus"));
    }
}
