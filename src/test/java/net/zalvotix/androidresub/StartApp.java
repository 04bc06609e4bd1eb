package net.zalvotix.androidresub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test: Surefire's name patterns skip it). Starts the stand-in game server, launches the
 * manifest's launcher activity, runs until the launch routes, prints the screen and writes its screenshot; then taps
 * each view named in -Dtaps=a,b,c (an id name or a text; redirect=CODE hands the open sign-in page's redirect with that
 * code, as the hosted page would after a sign-in; at=X:Y taps at X, Y px; back presses back) and shows each screen it reaches. Stand-in switches are set
 * with -Dserver.set=name=value;name=value (see stubs/server State.set); -Dlog=true prints the app's log.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EndlessAnimatorShadow.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        String switches = System.getProperty("server.set", "");
        for (String pair : switches.split(";")) {
            if (pair.contains("=")) {
                TestServer.get().state.set(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        TestServer.get();
    }

    @Test
    public void start() throws Exception {
        // a phone plays the app's sounds: give each the media info it would have
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.show("0-start");
        String taps = System.getProperty("taps", "");
        int step = 1;
        for (String tap : taps.split(",")) {
            if (!tap.isEmpty()) {
                System.out.println(">>> tap " + tap);
                if (tap.equals("back")) {
                    driver.back();
                } else if (tap.startsWith("at=")) {
                    driver.tapAt(Float.parseFloat(tap.substring(3, tap.indexOf(':'))), Float.parseFloat(tap.substring(tap.indexOf(':') + 1)));
                } else if (tap.startsWith("redirect=")) {
                    driver.signInRedirect(tap.substring("redirect=".length()));
                } else {
                    driver.tap(tap);
                }
                driver.show(step++ + "-" + tap.replaceAll("\\W", "_"));
            }
        }
    }
}
