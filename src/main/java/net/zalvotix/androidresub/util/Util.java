/*
 * Device-state helpers: power saver detection, animator and transition scale readings, and
 * clipboard copy. resolvePowerSaverMode ties these together with a stored preference. It shows a
 * single tagged alert dialog when battery saver is on, reel tracking is enabled and the animator
 * duration scale has not been overridden. In every other case it removes that dialog. The settings
 * readers work through the application context.
 */
package net.zalvotix.androidresub.util;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Method;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;

public class Util {

    /**
     * Preference key for the reel-tracking flag, read with a false default.
     */
    private static final String TRACK_REELS_TAG = "TRACK_REELS";
    private static final String POWER_SAVER_MODE_ENABLE_DIALOG_TAG = "POWER_SAVER_MODE_ENABLE_DIALOG";

    public static boolean isPowerSaverModeEnabled(Context context) {
        Context appContext = context.getApplicationContext();
        // PowerManager.isPowerSaveMode exists only from API 21, so older devices report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isPowerSaveMode();
        }
        return false;
    }

    public static void resolvePowerSaverMode(Context context, FragmentManager fragmentManager) {
        SharedPreferences preferences = ZalvoTixApplication.APP.getAppPreferences();
        boolean needForceStart = isPowerSaverModeEnabled(context);
        boolean trackReels = preferences.getBoolean(Util.TRACK_REELS_TAG, false);

        // Looking the dialog up by tag lets repeated calls reuse the dialog already shown instead
        // of stacking copies.
        AlertDialogFragment dialog = (AlertDialogFragment) fragmentManager
                .findFragmentByTag(Util.POWER_SAVER_MODE_ENABLE_DIALOG_TAG);

        if (needForceStart && trackReels) {

            // Starts at -1, so a failed reflective call falls through to the dialog branch, the
            // same as a scale that is not positive.
            float scale = -1;
            FirebaseWrapper analytics = FirebaseWrapper.get(context);

            // Hidden API; a positive value means the animator duration scale was overridden
            try {
                Method method = ObjectAnimator.class.getMethod("getDurationScale");
                // The method is static, so invoke receives a null target.
                scale = (Float) method.invoke(null);
            } catch (Throwable e) {
                analytics.track("getDurationScaleOverrideErr");
            }

            if (scale <= 0) {
                if (dialog == null) {
                    dialog = AlertDialogFragment.newInstance(R.string.for_an_optimal_gameplay_experience_please_turn_off_battery_saver_mode);
                    // commitNow applies the add synchronously, so the next findFragmentByTag
                    // already finds this dialog.
                    fragmentManager.beginTransaction()
                            .add(dialog, Util.POWER_SAVER_MODE_ENABLE_DIALOG_TAG)
                            .commitNow();
                }
            } else {
                analytics.track("RNS ObjectAnimator DurationScale overridden");
            }
        } else {
            // If either condition is off, any dialog shown earlier is dismissed.
            if (dialog != null) {
                fragmentManager.beginTransaction()
                        .remove(dialog)
                        .commitNow();
            }
        }
    }

    public static float checkSystemAnimationsDuration(Context context) {
        context = context.getApplicationContext();

        float animatorDurationScale;
        ContentResolver contentResolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // These settings are in Settings.Global from API 17 on; a missing value yields 0 here.
            animatorDurationScale = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0);
        } else {
            animatorDurationScale = Settings.System.getFloat(contentResolver, Settings.System.ANIMATOR_DURATION_SCALE, 0);
        }

        return animatorDurationScale;
    }


    public static boolean areSystemAnimationsEnabled(Context context) {

        context = context.getApplicationContext();

            float animatorDurationScale, transitionAnimationDurationScale;
        ContentResolver contentResolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The defaults of 1 mean that a missing setting counts as animations on.
            animatorDurationScale =
                    Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1);

            transitionAnimationDurationScale = Settings.Global
                    .getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        } else {
            animatorDurationScale =
                    Settings.System.getFloat(contentResolver, Settings.System.ANIMATOR_DURATION_SCALE, 1);

            transitionAnimationDurationScale = Settings.System
                    .getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        }
        // Either scale set to 0 counts as disabled, so a transition scale of 0 alone returns
        // false.
        return !(animatorDurationScale == 0 || transitionAnimationDurationScale == 0);
    }

    public static void copyToClipBoard(String textToCopy) {
        String label = "label";
        // Uses the global application instance, so no caller context is needed.
        ClipboardManager clipboardManager = (ClipboardManager) ZalvoTixApplication.APP.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, textToCopy);
        clipboardManager.setPrimaryClip(clipData);
    }

}
