/*
 * Serves an image from the app's own drawable resources, looked up by name, and falls through to
 * the next chain item when it cannot. The constructor decides once whether the local copy is
 * usable. Each request then resolves the name again at call time. It either answers directly or
 * passes the same callback, view or target down the chain, and reports failure only when no
 * successor exists.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.ImageView;

public class ImageLoaderLocalItem extends ImageLoaderChainItem {
    private String idImage;

    /**
     * When true, the local drawable is skipped for every request.
     */
    boolean needUpdate = false;
    public ImageLoaderLocalItem(String id,String localFile,Context context)
    {
        super(context);
        idImage = id;

        if(id == null) {
            needUpdate = true;
            Log.e("LocalItem","Erorr id file is null:" + localFile);
            return;
        }
        else if(localFile == null) {
            needUpdate = true;
            Log.e("LocalItem","Erorr local file is null:" + id);
            return;
        }
        else if(localFile.equalsIgnoreCase(id))
        {
            needUpdate = false;
        }
        else {
            needUpdate = true;
        }
    }

    @Override
    public void getImage(ImageLoaderCallback callback) {

        if(needUpdate){
            if(hasChain) chain.getImage(callback);
            else callback.callback(false);
        }
        else
        {
            // getIdentifier returns 0 for an unknown name, so any positive id means the drawable
            // is bundled.
            if(getDrawableId(idImage) > 0)
                callback.callback(true);
            else if(hasChain) chain.getImage(callback);
            else callback.callback(false);
        }

    }

    @Override
    public void getImage(final ImageView imageView, final ImageLoaderCallback callback) {
        if(needUpdate){
            if(hasChain) chain.getImage(imageView,callback);
            else callback.callback(false);
        }
        else
        {
            int id = getDrawableId(idImage);
            if(id > 0)
                {
                    // The callback runs before the image resource is set on the view.
                    callback.callback(true);
                    if(imageView != null) imageView.setImageResource(id);
                }
            else if(hasChain) chain.getImage(imageView,callback);
            else callback.callback(false);
        }
    }

    @Override
    public void getTarget(ImageLoaderTarget target) {
        if(needUpdate){
            if(hasChain) chain.getTarget(target);
            else target.onBitmapFailed();
        }
        else
        {
            Resources resources =  this.resourceContext.getResources();
            String packageName = resourceContext.getPackageName();
            int id = resources.getIdentifier(idImage, "drawable",packageName);
            if(id > 0)
                target.onDrawableLoaded(resources.getDrawable(id));
            else if(hasChain) chain.getTarget(target);
            else target.onBitmapFailed();
        }
    }

    @Override
    public void fetch() {
        if(needUpdate){
            if(hasChain) chain.fetch();
        }
        else
        {
            // A bundled drawable needs no fetching; only a missing one sends fetch down the chain.
            if(getDrawableId(idImage) <= 0 && hasChain) chain.fetch();
        }
    }

    private int getDrawableId(String image){
        Resources resources =  this.resourceContext.getResources();
        String packageName = resourceContext.getPackageName();
        return resources.getIdentifier(image, "drawable",packageName);
    }
}
