/*
 * Keeps game flags and timestamps in a private SharedPreferences file: a game-open time, whether
 * the game is enabled, and whether this is the first launch. Writes use apply. The change is
 * visible to reads at once, and the disk write is queued in the background.
 */
package net.zalvotix.androidresub.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class GamePrefs {

    private static final String GAME_OPEN_KEY = "game_launch_key";
    /**
     * Holds the same string as GAME_OPEN_KEY, so the interstitial timestamp and the game-open
     * timestamp share one stored entry. Writing either one replaces the other, and
     * removeGameDidOpen clears both.
     */
    private static final String INTERSTITIAL_KEY = "game_launch_key";

    private static final String ENABLE_KEY = "enable_key";
    private static final String FIRST_LAUNCH = "first_launch";

    private final SharedPreferences pres;

    public GamePrefs(Context ctx) {
        pres = ctx.getSharedPreferences("GamePrefs_pref", Context.MODE_PRIVATE);
    }

    boolean isInterstitialEnabled() {
        // With no stored time, the default 0 makes the difference very large, so the method
        // returns true. A value stored 2 minutes ago gives false; one stored 4 minutes ago gives
        // true.
        return System.currentTimeMillis() - pres.getLong(GAME_OPEN_KEY, 0) > TimeUnit.MINUTES.toMillis(3);
    }

    void updateInterstitialTimestamp(final long millis) {
        pres.edit().putLong(INTERSTITIAL_KEY, millis).apply();
    }

    boolean isGameDidOpen() {
        return pres.contains(GAME_OPEN_KEY);
    }

    void gameDidOpen(final long millis) {
        pres.edit().putLong(GAME_OPEN_KEY, millis).apply();
    }

    void removeGameDidOpen() {
        pres.edit().remove(GAME_OPEN_KEY).apply();
    }

    public void enabled(boolean value) {
        pres.edit().putBoolean(ENABLE_KEY, value).apply();
    }

    public boolean enabled() {
        // Reads as true until enabled(false) has been written.
        return pres.getBoolean(ENABLE_KEY, true);
    }

    public boolean isFirstLaunch() {
        // Reads as true until updateFirstLaunch stores false.
        return pres.getBoolean(FIRST_LAUNCH, true);
    }

    public void updateFirstLaunch() {
        pres.edit().putBoolean(FIRST_LAUNCH, false).apply();
    }
}
