/*
 * Loads an image from an Android resource id through Glide and falls back to the next chain item
 * on failure. Each request mirrors the URL item: a fresh Glide request on the stored Context, an
 * asynchronous target, and a callback that either reports success or forwards the original
 * callback, view or target down the chain. Unlike the URL item, getTarget also falls through to
 * the chain on failure. It always uses source disk caching, whatever the target's cached()
 * returns.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderUrlResourceItem extends ImageLoaderChainItem {

    /**
     * Resource id passed to Glide's load; nothing checks here that it exists.
     */
    private int resourceId;
    public ImageLoaderUrlResourceItem(int id,Context context)
    {
        super(context);
        resourceId  = id;
    }

    @Override
    public void getImage(final ImageLoaderCallback callback) {
        Glide.with(this.resourceContext)
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean isLoaded) {
                        if (isLoaded) {
                            callback.callback(true);
                        } else if (hasChain) {
                            chain.getImage(callback);
                        } else {
                            callback.callback(false);
                        }
                    }
                }));
    }

    @Override
    public void getImage(final ImageView imageView, final ImageLoaderCallback callback) {
        Glide.with(this.resourceContext).fromResource()
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideImageLoaderViewCallback(imageView,new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean isLoaded) {
                        if(isLoaded)
                        {
                            callback.callback(true);
                        }
                        else if(hasChain) chain.getImage(imageView,callback);
                        else callback.callback(false);
                    }
                }));
    }

    @Override
    public void getTarget(final ImageLoaderTarget target) {
        Glide.with(this.resourceContext).fromResource()
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        target.onDrawableLoaded( resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        // A failed resource load hands the same target to the next item, and
                        // onBitmapFailed is reported only at the end of the chain.
                        if(hasChain) chain.getTarget(target);
                        else target.onBitmapFailed();
                    }
                });
    }

    @Override
    public void fetch() {
        Glide.with(this.resourceContext).fromResource()
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean isLoaded) {
                        // Success is silent; failure fetches from the next item, so a chain of
                        // fetches stops at the first source that loads.
                        if(!isLoaded && hasChain) chain.fetch();
                    }
                }));
    }
}
