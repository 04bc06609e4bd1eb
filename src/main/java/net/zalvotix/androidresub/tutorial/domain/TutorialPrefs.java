/*
 * Stores tutorial progress as flags in SharedPreferences. initialize seeds the enable flags from
 * server init data and stamps the start time. The views query methods such as isDisabled,
 * isSkipped and the per-step shown flags, and set those flags once a step has been seen or
 * skipped. Most writes use apply, which saves in the background.
 */
package net.zalvotix.androidresub.tutorial.domain;

import android.content.SharedPreferences;

import com.annimon.stream.Optional;

import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class TutorialPrefs {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the trailing l keeps the product in long arithmetic.
     */
    static final long DAY_MS = 24 * 60 * 60 * 1000l;
    private final SharedPreferences prefs;

    private static final String TUTORIAL_DISABLED_KEY = "tutorial_disabled_key";
    private static final String TUTORIAL_2_DISABLED_KEY = "tutorial_2_disabled_key";
    private static final String TUTORIAL_INIT_KEY = "tutorial_init_key";
    private static final String TUTORIAL_LAST_STEP_KEY = "tutorial_last_step_key";
    private static final String TUTORIAL_2_SEASON_KEY = "tutorial_2_season_key";
    private static final String TUTORIAL_2_SEASON_POPUP_KEY = "tutorial_2_season_popup_key";
    private static final String TUTORIAL_2_SCRATCH_KEY = "tutorial_2_scratch_key";

    public TutorialPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void initialize() {
        // If the init data or its user is absent, the first tutorial stays enabled (false) while
        // the second counts as finished (true).
        final boolean tutorialDisabled = Optional.ofNullable(Initialize.get()).map(Root::getUser).map(User::isTutorialFinished).orElse(false);
        final boolean tutorial2Disabled = Optional.ofNullable(Initialize.get()).map(Root::getUser).map(User::isTutorial2Finished).orElse(true);

        // Also clears the last-step flag and restarts the 24-hour window on every call.
        prefs.edit()
                .putBoolean(TUTORIAL_DISABLED_KEY, tutorialDisabled)
                .putBoolean(TUTORIAL_2_DISABLED_KEY, tutorial2Disabled)
                .putBoolean(TUTORIAL_LAST_STEP_KEY, false)
                .putLong(TUTORIAL_INIT_KEY, System.currentTimeMillis())
                .apply();
    }

    public boolean is24HoursRangeAfterInit() {
        // If initialize never ran, the stored time is 0, so now - 0 exceeds DAY_MS and the result
        // is false.
        final long tutorial24Range = this.prefs.getLong(TUTORIAL_INIT_KEY, 0);
        final long now = System.currentTimeMillis();
        return (now - tutorial24Range) < DAY_MS;
    }

    public void disable() {
        // commit writes synchronously, unlike the apply calls used elsewhere, so the flag is on
        // disk before this returns.
        prefs.edit().putBoolean(TUTORIAL_DISABLED_KEY, true).commit();
    }

    public boolean isDisabled() {
        // Skipping counts as disabled, so a single check covers both cases for callers.
        return prefs.getBoolean(TUTORIAL_DISABLED_KEY, false) || isSkipped();
    }

    public boolean afterCompletePopup() {
        return prefs.getBoolean(TUTORIAL_LAST_STEP_KEY, false);
    }

    public void tutorial2ScratchFlowCompleted() { prefs.edit().putBoolean(TUTORIAL_2_SCRATCH_KEY, true).apply(); }

    public void tutorial2SeasonCompleted() {
        prefs.edit().putBoolean(TUTORIAL_2_SEASON_KEY, true).apply();
    }

    public void tutorial2SeasonClaimPopupCompleted() {
        prefs.edit().putBoolean(TUTORIAL_2_SEASON_POPUP_KEY, true).apply();
    }

    public boolean isTutorial2SeasonClaimPopupCompleted() {
        return prefs.getBoolean(TUTORIAL_2_SEASON_POPUP_KEY, false);
    }

    /**
     * The per-step flags use literal key strings instead of the constants above; a flag's setter
     * and getter must keep the same literal.
     */
    public void sweepCenterButtonAndTimerMaskShown() {
        this.prefs.edit().putBoolean("sweepCenterButtonAndTimerMaskShown", true).apply();
    }

    public boolean isSweepCenterButtonAndTimerMaskShown() {
        return this.prefs.getBoolean("sweepCenterButtonAndTimerMaskShown", false);
    }

    public void skip() {
        this.prefs.edit().putBoolean("skip", true).apply();
    }

    public boolean isSkipped() {
        return this.prefs.getBoolean("skip", false);
    }

    public void tutorialRankingShown() {
        this.prefs.edit().putBoolean("tutorialRankingShown", true).apply();
    }

    public boolean isTutorialRankingShown() {
        return this.prefs.getBoolean("tutorialRankingShown", false);
    }

    public void sweepCenterButtonMaskShown() {
        this.prefs.edit().putBoolean("sweepCenterButtonMaskShown", true).apply();
    }

    public boolean isSweepCenterButtonMaskShown() {
        return this.prefs.getBoolean("sweepCenterButtonMaskShown", false);
    }

    public void seasonRankShown() {
        this.prefs.edit().putBoolean("seasonRankShown", true).apply();
    }

    public boolean isSeasonRankShown() {
        return this.prefs.getBoolean("seasonRankShown", false);
    }
}
