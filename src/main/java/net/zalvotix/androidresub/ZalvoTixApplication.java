/*
 * Sets up the app once in onCreate and then hands out app-wide services through synchronized
 * getters that each build their object on first call and keep it. onCreate stores the instance in
 * APP first, and static helpers such as DataStoreHolder and UuidDevice reach the services through
 * that field. Some getters build on others: getApi uses getDataSource, which reads
 * getAppPreferences, and provideRepository uses provideRoom. All getters lock the same instance,
 * so two threads making the first call get one shared object.
 */
package net.zalvotix.androidresub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.ads.SweepSessionHolder;
import net.zalvotix.androidresub.analytics.AnalyticVisitorService;
import net.zalvotix.androidresub.analytics.AnalyticsModule;
import net.zalvotix.androidresub.analytics.OneShotAnalyticProvider;
import net.zalvotix.androidresub.cache.Cache;
import net.zalvotix.androidresub.cache.CacheFactory;
import net.zalvotix.androidresub.data.Repository;
import net.zalvotix.androidresub.data.SweepUserHolder;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.FriendRepository;
import net.zalvotix.androidresub.data.source.local.Database;
import net.zalvotix.androidresub.data.source.local.FriendLocalDataSource;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.ApiImpl;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.service.actions.IOneShotApiAction;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.util.VersionChecker;

/**
 * The application: holds the app-wide services, each made on first use, and prepares the
 * helpers every screen relies on.
 */
public class ZalvoTixApplication extends Application {

    /**
     * Null until onCreate runs, so static helpers that read it must not be called before the
     * application is created.
     */
    public static ZalvoTixApplication APP;

    /**
     * The production units of the debug screen's lists; not final: the debug screen switches them.
     */
    public static String APPLOVIN_REWARDED_AD_UNIT = "YOUR_REWARDED_AD_UNIT_PROD";
    public static String APPLOVIN_INTERSTITIAL_AD_UNIT = "YOUR_INTERSTITIAL_AD_UNIT_PROD";

    /**
     * Same file VersionChecker and InstrumentedUtil open by name.
     */
    private static final String PREFERENCES_NAME = "ZalvoTixApplication";
    /**
     * Room opens the database by this file name, so a different name opens a separate, empty
     * database instead of the stored one.
     */
    private static final String DATABASE_NAME = "zalvotix.db";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    /**
     * Sounds played through Sounds.tryPlaySound/tryRepeatSound; the lobby music and fireworks are
     * played by MediaPlayer instead.
     */
    private static final int[] SOUNDS = {
            R.raw.all_buttons, R.raw.andoird_scratch_icon_reveal, R.raw.bonus_total, R.raw.claimbonus,
            R.raw.click, R.raw.dailybonustokens, R.raw.dailybonuswheel, R.raw.freespins, R.raw.jackpot,
            R.raw.levelup, R.raw.padlock, R.raw.popup, R.raw.score_count, R.raw.scratch_loop,
            R.raw.slotlaunch, R.raw.slotspin, R.raw.sparkle, R.raw.spinbutton, R.raw.sweep_timer,
            R.raw.wheelclick, R.raw.win, R.raw.window_appear2};

    /**
     * There is only one key, and getTracker keeps one Tracker per key.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * A plain HashMap is not thread-safe, so it is only touched inside the synchronized
     * getTracker.
     */
    private final Map<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * Each of these is null until its getter first runs and is then kept for the life of the
     * process; they are only read and written inside their synchronized getters.
     */
    private Database room;
    private Repository repository;
    private DataSource dataSource;
    private Api api;
    private Client client;
    private Cache cache;
    private SweepUserHolder userHolder;
    private SweepSessionHolder session;
    private STWInAds stwAds;
    private AnalyticVisitorService visitorAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below, so any of them that reaches the app through APP finds
        // it set.
        APP = this;
        InstrumentedUtil.init(this);
        VersionChecker.checkVersion(this);
        FriendRepository.init(FriendLocalDataSource.init(this));
        Sounds sounds = Sounds.getInstance(this);
        // Each id in SOUNDS is passed to loadSound once at startup; an id left out of the array is
        // not loaded by this loop.
        for (int sound : SOUNDS) {
            sounds.loadSound(sound);
        }
    }

    /**
     * Hands the action to the one-shot controller, which runs it on the io scheduler; callers may
     * be on any thread.
     */
    public static void sendActionToService(IOneShotApiAction action) {
        OneShotAnalyticProvider.get().sendActionToService(action);
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        Tracker tracker = trackers.get(trackerName);
        // The first call for a name builds the tracker and later calls return the same one; every
        // name gets a tracker with the same tracking id.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }

    public SharedPreferences getAppPreferences() {
        // Looked up by name on each call instead of cached; Android returns the same
        // SharedPreferences object for a name within one process.
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Main-thread queries are allowed: the repository reads the stored user id where it is asked.
     */
    public synchronized Database provideRoom() {
        if (room == null) {
            room = Room.databaseBuilder(this, Database.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return room;
    }

    public synchronized Repository provideRepository() {
        // provideRoom is synchronized on the same instance, and Java locks are reentrant, so
        // calling it while holding the lock does not deadlock.
        if (repository == null) {
            repository = new Repository.Impl(provideRoom());
        }
        return repository;
    }

    public synchronized DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new LocalDataSource(getAppPreferences());
        }
        return dataSource;
    }

    public synchronized Api getApi() {
        if (api == null) {
            // ApiImpl is given getDataSource(), so the Api and DataStoreHolder work on one shared
            // DataSource.
            api = new ApiImpl(this, getDataSource());
        }
        return api;
    }

    public synchronized Client getOkHttpClient() {
        if (client == null) {
            client = new Client(this);
        }
        return client;
    }

    public synchronized Cache cache() {
        if (cache == null) {
            cache = CacheFactory.newInstance();
        }
        return cache;
    }

    /**
     * The sweep user while a sweep is played, otherwise the initialized user.
     */
    public synchronized SweepUserHolder provideUserHolder() {
        if (userHolder == null) {
            // A method reference, so InitializeUtil.getUser runs when the holder calls it, not
            // when the holder is built.
            userHolder = new SweepUserHolder(InitializeUtil::getUser);
        }
        return userHolder;
    }

    public synchronized SweepSessionHolder session() {
        if (session == null) {
            session = new SweepSessionHolder();
        }
        return session;
    }

    public synchronized STWInAds getStwAds() {
        if (stwAds == null) {
            stwAds = new STWInAds();
        }
        return stwAds;
    }

    public synchronized AnalyticVisitorService provideVisitorAnalytics() {
        if (visitorAnalytics == null) {
            visitorAnalytics = AnalyticsModule.provideVisitorService();
        }
        return visitorAnalytics;
    }
}
