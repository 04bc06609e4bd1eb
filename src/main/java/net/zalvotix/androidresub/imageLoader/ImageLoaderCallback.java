/*
 * Single-method listener that receives whether an image load succeeded.
 */
package net.zalvotix.androidresub.imageLoader;

public interface ImageLoaderCallback {
    void callback(boolean isLoaded);
}
