/*
 * Compound view that inflates a badge layout into itself. It shows a numeric counter in a text
 * view over a background image that Glide loads. bindValue and bindRemoteImage can be called in
 * any order once the view is built. The state field starts as HIDE, and nothing in this class
 * changes it.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;

public class MegaBonusBageView extends FrameLayout {

    private State state = State.HIDE;

    private ImageView bgImageView;
    private TextView textView;

    public MegaBonusBageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mega_bonus_bage, this);

        bgImageView = findViewById(R.id.mega_bonus_bage_bg);
        textView = findViewById(R.id.mega_bonus_bage_text);

    }

    public void bindValue(final long counter) {
        textView.setText(String.valueOf(counter));
    }

    public void bindRemoteImage(final String remoteImage) {
        bindRemoteImageToView(remoteImage, bgImageView);
    }

    private void bindRemoteImageToView(final String remoteImage, final ImageView targetView) {
        // A null URL does nothing, so the image already shown stays. Otherwise the path is
        // resolved through Client.getImageURL. Glide caches the final result on disk and shows it
        // without a fade-in.
        Optional.ofNullable(remoteImage)
                .ifPresent(imageUrl ->

                        Glide.with(getContext())
                                .load(Client.getImageURL(imageUrl))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .dontAnimate()
                                .into(targetView)
                );
    }

    public State getState() {
        return state;
    }

    enum State {
        SHOW, HIDE,
    }
}
