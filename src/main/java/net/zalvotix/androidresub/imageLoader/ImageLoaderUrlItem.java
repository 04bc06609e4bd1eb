/*
 * Loads an image from a URL with Glide and falls back to the next chain item when the load fails.
 * Each request builds a fresh Glide request on the stored Context. The result arrives
 * asynchronously in a target whose callback either reports success or forwards the original
 * callback, view or target to the chain. Disk caching keeps the downloaded source data, so a later
 * load of the same URL can be served from disk.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderUrlItem  extends ImageLoaderChainItem {
    /**
     * Parsed with Uri.parse on each request, not at construction.
     */
    private final String urlImage;

    ImageLoaderUrlItem(String url, Context context)
    {
        super(context);
        urlImage = url;
    }

    @Override
    public void getImage(final ImageLoaderCallback callback) {
        Glide.with(this.resourceContext)
                .load(Uri.parse(urlImage))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean isLoaded) {
                        // Success ends the chain; the wrapping target discards the drawable, so
                        // only the flag reaches the caller.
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
        Glide.with(this.resourceContext)
                .load(Uri.parse(urlImage))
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
        Glide.with(this.resourceContext)
                .fromUri()
                .load(Uri.parse(urlImage))
                .diskCacheStrategy(target.cached() ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.NONE)
                .skipMemoryCache(!target.cached())
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        target.onDrawableLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        target.onBitmapFailed();
                    }
                });
    }

    @Override
    public void fetch() {

        // Warms Glide's caches without showing anything; only a failure pushes fetch to the next
        // item.
        Glide.with(this.resourceContext)
                .fromUri()
                .load(Uri.parse(urlImage))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean isLoaded) {
                        if(!isLoaded && hasChain) chain.fetch();
                    }
                }));
    }
}
