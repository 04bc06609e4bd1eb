package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import com.applovin.sdk.AppLovinSdk;

import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.PayoutActivity;
import net.zalvotix.androidresub.ui.PayoutIntroActivity;
import net.zalvotix.androidresub.ui.PayoutPaylinesActivity;
import net.zalvotix.androidresub.ui.PayoutRulesActivity;
import net.zalvotix.androidresub.ui.PayoutWildsActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** J23-J27: slot machines opened from the lobby, spun against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotMachineTest {
    private final AppDriver driver = new AppDriver();
    private State state;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @After
    public void reset() {
        state.dailyBonus = true;
        state.tutorialGame = false;
        state.nextStops = null;
        state.dropSpinReply = false;
    }

    /** A new player: launch, skip the lobby tutorial, tap the first game tile, close the game's intro. */
    private SlotMachineActivity openSlot(long tokens) throws Exception {
        state = TestServer.get().state;
        state.dailyBonus = false;
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        driver.launch();
        assertTrue(driver.until(() -> driver.find("Skip") != null, 30000));
        driver.tap("Skip");
        state.lastPlayer().tokens = tokens;
        driver.tap("game_icon");
        assertTrue(driver.until(() -> driver.current() instanceof SlotMachineActivity && driver.find("slot_machine") != null
                && driver.find("slot_machine").getAlpha() == 1f, 30000));
        // the ad SDK the screen starts holds the main thread while its session begins: let that pass before playing
        driver.until(() -> AppLovinSdk.getInstance(driver.current()).isInitialized(), 20000);
        if (driver.find("slot_machine_intro") != null) {
            driver.tap("slot_machine_intro");
        }
        return (SlotMachineActivity) driver.current();
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void lobbyTileOpensItsSlotMachineWithReelsBetAndLines() throws Exception {
        SlotMachineActivity slot = openSlot(5000);
        String game = slot.getIntent().getStringExtra("_game_id_");
        assertTrue(new File(slot.getFilesDir(), "unpackedgame/" + game + "/icons/A.png").exists());
        assertEquals("$1", text("bet_amount"));
        assertEquals("10", text("lines_amount"));
        assertEquals("$10", text("total_bet"));
        assertEquals("5,000", text("slot_token_counter"));
        assertEquals(5, ((android.view.ViewGroup) driver.find("slot_machine")).getChildCount() - 1);
    }

    /** J15: the slot machine's info leads through its payout screens: intro, pays, wilds, paylines, rules. */
    @Test
    public void infoLeadsThroughThePayoutScreensOfTheGame() throws Exception {
        openSlot(5000);
        driver.tap("open_info");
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
