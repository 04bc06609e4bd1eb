/*
 * Base for every image source. It holds the Context used for resource and Glide lookups and
 * declares the request kinds: getImage with a callback or a view, getTarget and fetch.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.widget.ImageView;

public abstract class  ImageLoaderItem {

    protected Context resourceContext;

    public ImageLoaderItem(Context context)
    {
        resourceContext = context;
    }

    public abstract void getImage(ImageLoaderCallback callback);

    public void getImage(ImageView imageView)
    {
        // A null view does nothing; otherwise the result is discarded through an empty callback.
        if (imageView != null) getImage(imageView,new ImageLoaderCallback() {
            @Override
            public void callback(boolean isLoaded){
            }
        });
    }

    public abstract void getImage(ImageView imageView, ImageLoaderCallback callbackLoaded);

    public abstract void getTarget(final ImageLoaderTarget target);

    public abstract void fetch();

}
