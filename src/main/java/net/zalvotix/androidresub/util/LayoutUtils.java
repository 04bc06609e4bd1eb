package net.zalvotix.androidresub.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

/**
 * Provides utility methods for setting the size of layout objects.
 */
public class LayoutUtils {
    public static final String TAG = "LayoutUtils";

    public static final float APPLE_IMAGE_MULTIPLIER = 2.0f;

    public static float fitFixedRatioViewToContainer (final View view) {
        return fitViewToContainer(view, view.getLayoutParams().width, view.getLayoutParams().height);
    }

    /**
     * Fits an image view to the size of its container, using the intrinsic size of its drawable.
     * Returns the multiplication factor used.
     *
     * @return Size multiplier used by this operation.
     */
    public static float fitImageViewToContainer(final ImageView view) {
        // Returns 0 when there is no drawable, unlike the parent-less case, which returns 1.
        if (null != view && null != view.getDrawable() && null != view.getDrawable()) {
            float height = view.getDrawable().getIntrinsicHeight();

            return fitViewToContainer(view, view.getDrawable().getIntrinsicWidth(), height);
        }

        return 0;
    }

    /**
     * Fits an image view to the size of its container, using the intrinsic size of its drawable,
     * once the view has been laid out.
     */
    public static void fitImageViewToContainerNew(final ImageView view) {
        // Posted so it runs after layout, when the parent has real width and height.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (null != view && null != view.getDrawable() && null != view.getDrawable()) {
                    float height = view.getDrawable().getIntrinsicHeight();
                    float width = view.getDrawable().getIntrinsicWidth();
                    fitViewToContainer(view, width, height);
                }
            }
        });
    }

    /**
     * Fits a fixed-ratio view to the size of the screen. Returns the multiplication factor used.
     * @return Size multiplier used by this operation.
     */
    public static float fitFixedRatioViewToScreen(final View view, final Activity activity) {
        DisplayMetrics metrics = DisplayUtils.getMetrics(activity);

        // Uses the cached display metrics from DisplayUtils.
        return fitViewToContainer(view, view.getWidth(), view.getHeight(), metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Fits an image view to its parent. Returns the multiplication factor used.
     * @return Size multiplier used by this operation.
     */
    private static float fitViewToContainer(final View view, final float assumedImageWidth, final float assumedImageHeight) {
        if (null != view) {
            View container = (View)view.getParent();
            if (null != container) {
                float containerWidth = container.getWidth();
                float containerHeight = container.getHeight();

                return fitViewToContainer(view, assumedImageWidth, assumedImageHeight, containerWidth, containerHeight);
            }
        }

        // A null view or a missing parent leaves the size unchanged and returns 1.
        return 1;
    }

    /**
     * Fits an image view to a container. Returns the multiplication factor used.
     * @return Size multiplier used by this operation.
     */
    private static float fitViewToContainer(final View view, final float assumedImageWidth, final float assumedImageHeight, final float containerWidth, final float containerHeight) {
        float multiplier;

        // Scales to fit inside the container and keeps the aspect ratio. For a 200x100 image in a
        // 300x300 container, ratio 2 > 1 gives a multiplier of 1.5 and a size of 300x150.
        if (assumedImageWidth / assumedImageHeight > containerWidth / containerHeight) {
            multiplier = containerWidth / assumedImageWidth;
        } else {
            multiplier = containerHeight / assumedImageHeight;
        }

        // Sizes are truncated to whole pixels.
        view.getLayoutParams().width = (int)(assumedImageWidth * multiplier);
        view.getLayoutParams().height = (int)(assumedImageHeight * multiplier);
        view.requestLayout();

        return multiplier;
    }
}
