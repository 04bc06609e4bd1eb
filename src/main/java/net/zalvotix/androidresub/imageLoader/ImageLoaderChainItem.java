/*
 * Gives an image source a singly linked successor, so each item can pass a failed request on to
 * the next.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;

public abstract class ImageLoaderChainItem extends ImageLoaderItem {

    /**
     * Next source tried when this one fails.
     */
    protected ImageLoaderChainItem chain;
    protected boolean hasChain = false;

    public ImageLoaderChainItem(Context context) {
        super(context);
    }

    public boolean hasChainItem(){return hasChain;}
    public void setChain(ImageLoaderChainItem item) {
        chain = item;
        hasChain = true;
    }




}
