/*
 * Runs the app through AppDriver against the stub server's shared State, then checks what reached
 * that server: it counts logged requests by prefix, inspects the players' claims, transactions and
 * tokens, and reads the alarms and notifications from Robolectric's shadows. Each test starts with
 * the server's dailyBonus set to "false" and ends with it set back to "true". Referral tests
 * create a second player first and watch its token count rise by 1000 once the app reports who
 * invited it. The reminder tests fire the scheduled alarms by hand, since no clock reaches their
 * trigger times.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.game.GameActivity;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.LeaderboardActivity;
import net.zalvotix.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.Map;

/** Referral, promo codes, reminder notifications, one-shot server calls and analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3_600_000L;
    private final AppDriver driver = new AppDriver();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in server() before every test; resetServer and sent read it afterwards.
     */
    private State state;

    @Before
    public void server() throws Exception {
        state = TestServer.get().state;
        state.set("dailyBonus", "false");
    }

    @After
    public void resetServer() {
        state.set("dailyBonus", "true");
    }

    /**
     * Counts, under the list's lock, the logged requests that begin with start; with two
     * "/promocode/redeem?..." entries, sent("/promocode/redeem") returns 2.
     */
    private long sent(String start) {
        synchronized (state.actions) {
            return state.actions.stream().filter(a -> a.startsWith(start)).count();
        }
    }

    private void waitFor(String start) throws Exception {
        // The one-argument until takes a Callable, so it lets the app run for up to 60 s and fails
        // with what the screen shows if nothing matching was sent.
        driver.until(() -> sent(start) > 0);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The app's reminders by action: when each is due. */
    private Map<String, Long> alarms() {
        // Keyed by the saved intent's action, so of two alarms with the same action only the one
        // listed last is kept.
        Map<String, Long> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.triggerAtTime);
        }
        return alarms;
    }

    @Test
    public void promoLinkIsRedeemedOnceForANewPlayer() throws Exception {
        // a tapped link on the links' domain opens the launcher
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/open?PROMO_CODE=WELCOME"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms the manifest routes a browsable VIEW of this URL to the launcher before
        // launching with it.
        ResolveInfo opens = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(LaunchActivity.class.getName(), opens.activityInfo.name);
        driver.launch(link);
        // The player the launch just created on the server.
        State.Player player = state.lastPlayer();
        driver.until(() -> player.claims.contains("promo:WELCOME"));
        driver.settle();
        // The redeem must credit exactly one PROMO transaction and send exactly one redeem request
        // with this device and user.
        assertEquals(1, player.transactions.stream().filter(t -> "PROMO".equals(t.get("code"))).count());
        assertEquals(1, sent("/promocode/redeem?deviceid=" + Initialize.getDeviceId(app) + "&userid=" + player.id));
    }

    @Test
    public void notificationPromoIsRedeemedAndNoPromoSendsNone() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("PROMO_CODE", "PUSH1");
        driver.launch(new Intent().putExtras(extras));
        State.Player player = state.lastPlayer();
        driver.until(() -> player.claims.contains("promo:PUSH1"));
        // Taken after the first redeem, so the plain second launch must add no redeem requests at
        // all.
        long redeems = sent("/promocode/redeem");
        driver.launch();
        assertTrue(driver.current() instanceof LobbyActivity);
        assertEquals(redeems, sent("/promocode/redeem"));
    }

    @Test
    public void openedInviteLinkCreditsTheInviter() throws Exception {
        State.Player friend = state.newPlayer("friend-device", false);
        long before = friend.tokens;
        // The invite URL is percent-encoded as the value of the outer link parameter, carrying the
        // friend's id as invitedby.
        driver.launch(new Intent().setData(Uri.parse("https://links.example/?link="
                + Uri.encode("https://app.example/invite?invitedby=" + friend.id))));
        // Passes only when the friend's tokens grow by exactly 1000 from the value read before the
        // launch.
        driver.until(() -> friend.tokens == before + 1000);
    }

    @Test
    public void installReferrerCreditsTheInviter() throws Exception {
        State.Player friend = state.newPlayer("friend-device-2", false);
        long before = friend.tokens;
        // Must run before launch so the app finds the store and its referrer service when it
        // starts.
        playStoreReferrer("utm_source=invite&invitedby=" + friend.id);
        driver.launch();
        driver.until(() -> friend.tokens == before + 1000);
    }

    /** The phone's Play Store, which tells the app the referrer it was installed from. */
    private void playStoreReferrer(String referrer) {
        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo info = new PackageInfo();
        info.packageName = store.getPackageName();
        info.versionCode = 80837300;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = store.getPackageName();
        // Registers the store package, then its service for the bind intent, then the binder
        // handed out on bind, whose method returns the details bundle for any request.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = store.getPackageName();
        service.serviceInfo.name = store.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), service);
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        shadowOf(app).setComponentNameAndServiceForBindService(store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle a(Bundle request) {
                return details;
            }
        });
    }

    @Test
    public void inviteShareCarriesTheInvitersLink() throws Exception {
        driver.launch();
        State.Player player = state.lastPlayer();
        // Marked non-guest on the server, so the second launch sees a signed-in player.
        player.guest = false;
        driver.launch();
        driver.start(new Intent(app, LeaderboardActivity.class));
        driver.tap("Invite");
        // The share goes out through a chooser with no component, which the driver keeps as
        // outside(); the real share intent rides in its EXTRA_INTENT.
        Intent share = driver.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://links.example/?link="));
        // getQueryParameter decodes the nested link, whose end must carry this player's id.
        assertTrue(link, Uri.parse(link).getQueryParameter("link").endsWith("?invitedby=" + player.id));
    }

    @Test
    public void remindersAreSetFireAsNotificationsAndOpenTheirScreens() throws Exception {
        // Read before the launch, so each due time is at least this moment plus its offset, e.g.
        // start + 7,200,000 ms for the two-hour reminder.
        long start = System.currentTimeMillis();
        driver.launch();
        Map<String, Long> alarms = alarms();
        assertTrue(alarms.toString(), alarms.get("notifications_ftue_2h") >= start + 2 * HOUR);
        assertTrue(alarms.toString(), alarms.get("notifications_ftue_3d") >= start + 72 * HOUR);
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Each alarm's intent is broadcast directly, so its notification shows now rather than
            // at its due time.
            app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        }
        driver.settle();
        Map<String, Intent> taps = new HashMap<>();
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Maps each notification's title to the intent its tap would start.
            taps.put(shown.extras.getString(Notification.EXTRA_TITLE), shadowOf(shown.contentIntent).getSavedIntent());
        }
        assertEquals(BlackSweepstakesScheduleActivity.class.getName(),
                taps.get("REAL CASH SWEEPSTAKES").getComponent().getClassName());
        assertTrue(driver.start(taps.get("Welcome Coins Issued")) instanceof LobbyActivity);
    }

    @Test
    public void returningPlayersMonthReminderIsAMonthAheadAndRemindersSurviveAReboot() throws Exception {
        driver.launch();
        // A second launch makes the player a returning one.
        driver.launch();
        Map<String, Long> before = alarms();
        long month = before.get("notifications_1mth") - System.currentTimeMillis();
        // Between 29 days (2,505,600,000 ms) and 30 days (2,592,000,000 ms) ahead of now.
        assertTrue(String.valueOf(month), month > 29 * 24 * HOUR && month <= 30 * 24 * HOUR);
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Clears every alarm, so any alarm present afterwards was set by the boot broadcast.
            alarmManager().cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        driver.settle();
        Map<String, Long> after = alarms();
        // Keeps in before only the actions that exist again after the reboot, so the equality
        // compares their due times.
        before.keySet().retainAll(after.keySet());
        assertTrue(after.toString(), after.containsKey("notifications_1mth"));
        assertEquals(before, after);
    }

    @Test
    public void visitsAnalyticsAndTransitionsReachTheServer() throws Exception {
        driver.launch();
        String user = "userid=" + state.lastPlayer().id;
        driver.tap("lobby_enter_sweep_btn");
        // The visit for the sweepstakes centre must be logged once the lobby's sweepstakes button
        // is tapped.
        waitFor("/visitor/visit? SWEEPCENTER");
        driver.tap("settings_button");
        waitFor("/logtransition?");
        // Exactly one transition from the lobby to settings, with this device and user.
        assertEquals(1, sent("/logtransition?deviceid=" + Initialize.getDeviceId(app) + "&" + user + "&from=LobbyActivity&to=SettingsActivity"));
        driver.start(new Intent(app, GameActivity.class));
        // Opening the game must log ENTER_MATCH_GAME with this user and app version.
        waitFor("/stwanalytics?" + user + "&version=3.29.02&event=ENTER_MATCH_GAME");
    }
}
