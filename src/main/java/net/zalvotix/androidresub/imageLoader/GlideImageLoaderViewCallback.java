/*
 * Glide target that puts a loaded drawable into an ImageView and then reports the outcome through
 * an ImageLoaderCallback, true after a load and false after a failure; the URL and resource items
 * wrap their own chain fallback in that callback.
 */
package net.zalvotix.androidresub.imageLoader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideImageLoaderViewCallback extends SimpleTarget<GlideDrawable> {

    ImageLoaderCallback callback;
    boolean hasCallback = false;
    private ImageView currentView;

    public GlideImageLoaderViewCallback(ImageView view){
        hasCallback = false;
        currentView = view;

    }

    public GlideImageLoaderViewCallback(ImageView view, ImageLoaderCallback setCallback){
        hasCallback = true;
        callback = setCallback;
        currentView = view;

    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

        if (callback == null) return;

        // A missing view or drawable still counts as loaded: true is reported but nothing is
        // shown.
        if (currentView == null || resource == null)
        {
            if(hasCallback) callback.callback(true);
            return;
        }

        currentView.setImageDrawable(resource);
        if(hasCallback) callback.callback(true);

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);

        // Failure is reported only when a callback was supplied.
        if(hasCallback && callback != null) callback.callback(false);

    }
}
