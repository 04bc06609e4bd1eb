/*
 * Adapts a Glide drawable target into a yes/no ImageLoaderCallback: a finished load reports true
 * and a failed one reports false. The drawable itself is dropped, so loads through it only warm
 * Glide's caches or signal status.
 */
package net.zalvotix.androidresub.imageLoader;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideImageLoaderCallback extends SimpleTarget<GlideDrawable> {

    ImageLoaderCallback callback;
    /**
     * Stays false with the no-argument constructor, so neither result is passed on.
     */
    boolean hasCallback = false;


    public GlideImageLoaderCallback(){
    }

    public GlideImageLoaderCallback(ImageLoaderCallback setCallback){
        hasCallback = true;
        callback = setCallback;

    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

        if(hasCallback) callback.callback(true);

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);

        if(hasCallback) callback.callback(false);

    }
}
