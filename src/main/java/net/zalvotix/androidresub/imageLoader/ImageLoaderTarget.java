/*
 * Receiver for getTarget requests: it gets the drawable or a failure signal, and cached() selects
 * the caching used.
 */
package net.zalvotix.androidresub.imageLoader;

import android.graphics.drawable.Drawable;

public interface ImageLoaderTarget {

    void onDrawableLoaded(Drawable drawable);
    void onBitmapFailed();

    boolean cached();
}
