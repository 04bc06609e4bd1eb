/*
 * Converts dp to pixels. getMetrics caches the first activity's default display metrics in a
 * static field and returns that same object on every later call; dpToPx and intToDp instead read
 * the given context's resources on each call.
 */
package net.zalvotix.androidresub.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    static DisplayMetrics metrics;

    public static int getPixelsInDPs(float dps, Activity activity) {
        DisplayMetrics displaymetrics = getMetrics(activity);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, displaymetrics);
    }

    /**
     * Synchronized so that concurrent first calls fill the cache once; the new object is filled in
     * before it is stored.
     */
    public static synchronized DisplayMetrics getMetrics(Activity activity) {
        if (metrics == null) {
            final DisplayMetrics newMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(newMetrics);
            metrics = newMetrics;
        }
        return metrics;
    }

    public static float dpToPx(int dp, Context context) {
       // Scales by densityDpi over the 160 dpi baseline, so 10 dp on a 480 dpi screen is 30 px;
       // unlike intToDp, the result is not truncated to an int.
       return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int intToDp(int value, Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
