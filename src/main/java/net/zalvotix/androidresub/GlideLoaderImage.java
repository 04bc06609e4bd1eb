package net.zalvotix.androidresub;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.zalvotix.androidresub.http.Client;

/**
 * Loads a content image, given by its asset name, into an ImageView as soon as it is created.
 */
public class GlideLoaderImage {

    public GlideLoaderImage(ImageView imageView, String imageName) {
        // SOURCE keeps the downloaded original, so the next dialog shows it from disk.
        Glide.with(imageView.getContext())
                .load(Client.getImageURL(imageName))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }
}
