/*
 * Reports low memory when the system's current low-memory flag is set or the app's heap class is
 * at most the threshold.
 */
package net.zalvotix.androidresub.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    /**
     * Compared against getMemoryClass, which is in megabytes.
     */
    private static final int LOW_MEMORY_CLASS_THRESHOLD = 1;

    public static boolean isLowMemory(Context context){

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        boolean isLowMemory = mi.lowMemory ;
        boolean isLowMemoryClass = am.getMemoryClass()<= LOW_MEMORY_CLASS_THRESHOLD;
        return isLowMemory || isLowMemoryClass;
    }



}
