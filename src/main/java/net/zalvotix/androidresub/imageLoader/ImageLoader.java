/*
 * Builds a chain of image sources and hands each request to its head. Each getItem call appends
 * one item after the last, so sources are tried in the order added, and each item falls back to
 * its successor on failure. Requests made before any item is added fail at once, and a null
 * callback, view or target is ignored.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

public class ImageLoader extends ImageLoaderChainItem {
    /**
     * Counts every non-null URL added through getItemByUrl, shared across all loaders.
     */
    public static int timerLoadingImages;

    /**
     * Tail of the chain; the next added item is linked after it.
     */
    ImageLoaderChainItem last;

    private ImageLoader(Context context) {
        super(context);
    }

    @Override
    public void getImage(ImageLoaderCallback callback) {
        if (callback != null)
        {
            if(hasChain) build().getImage(callback);
            else callback.callback(false);
        }
    }

    @Override
    public void getImage(ImageView imageView, ImageLoaderCallback callback) {
        if (imageView != null && callback != null)
        {
            if(hasChain) build().getImage(imageView, callback);
            else callback.callback(false);
        }
    }

    @Override
    public void getTarget(ImageLoaderTarget target) {
        if (target != null)
        {
            if(hasChain) build().getTarget(target);
            else target.onBitmapFailed();
        }
    }

    @Override
    public void fetch() {
        if(hasChain) build().fetch();
    }

    public static ImageLoader create(Context context)
    {
        return new ImageLoader(context);
    }

    private void setRootOrChild(ImageLoaderChainItem item){

        if(item != null) {

            if (hasChain) last.setChain(item);
            else setChain(item);

            last = item;
        }
        else
            Log.d("ImageLoader","error setRootOrChild");

    }

    public ImageLoader getItemById(String idImage){
        // The same name is used for both arguments, so the local item keeps and looks up the
        // drawable with that name, e.g. "logo" resolves the bundled drawable named logo if it
        // exists.
        return getItemById(idImage, idImage);
    }

    public ImageLoader  getItemById(String idFile,String localFile)
    {
        if (idFile != null && localFile != null)
            setRootOrChild(new ImageLoaderLocalItem(idFile, localFile, resourceContext));
        return this;
    }

    public ImageLoader  getItemByUrlResourceId(int resourceId)
    {
            setRootOrChild(new ImageLoaderUrlResourceItem(resourceId, resourceContext));

        return this;
    }

    public ImageLoader  getItemByUrl(String url)
    {
        if(url != null) {
            timerLoadingImages++;
            setRootOrChild(new ImageLoaderUrlItem(url, resourceContext));
        }
        return this;
    }

    /**
     * Returns the head item, or null when the chain is empty.
     */
    public ImageLoaderItem build(){ return hasChain ? chain : null; }

}
