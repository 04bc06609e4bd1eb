/*
 * Converts dp values to pixels using the default display's metrics, and switches a window to
 * sticky immersive full screen with the screen kept on. Each conversion refills one static
 * DisplayMetrics object before using it.
 */
package net.zalvotix.androidresub.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowsUtils {

    private static DisplayMetrics metrics = new DisplayMetrics();

    public static int getPixelsInDPs(Context appContext, float dps){

        // The result is dps times the display density, truncated toward zero; at density 1.5, 3 dp
        // gives 4.5 and returns 4.
        final int pixelsReturn =
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getMetrics(appContext));

        return pixelsReturn;
    }

    private static DisplayMetrics getMetrics(Context appContext){
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Sets up full screen/ immersive mode; requires KitKat or above
     * @param window The window that we are modifying to display immersively
     */
    public static void setupWindowImmersiveFlags(final Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The OR'd flags replace any visibility flags the decor view had: content lays out beneath
        // hidden status and navigation bars, and sticky mode lets a swipe reveal them briefly
        // before they hide again.
        window.getDecorView().setSystemUiVisibility(
                0
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
}
