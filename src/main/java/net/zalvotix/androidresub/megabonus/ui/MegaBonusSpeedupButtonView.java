/*
 * A button view that switches between three looks, progress, speed-up and claim, by toggling a
 * loading indicator and two background images, setting focusability and recording the current
 * State, which getState exposes. Background images come from remote names resolved through Client
 * and loaded with Glide.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wang.avi.AVLoadingIndicatorView;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;

public class MegaBonusSpeedupButtonView extends FrameLayout {
    enum State {
        CLAIM, SPEEDUP, PROGRESS
    }

    private AVLoadingIndicatorView indicatorView;
    private ImageView emptyImageView;
    private ImageView bgImageView;
    private State state = State.SPEEDUP;

    public MegaBonusSpeedupButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mega_bonus_speedup_view, this);
        indicatorView = findViewById(R.id.mega_bonus_speedup_view_indicator);
        emptyImageView = findViewById(R.id.mega_bonus_speedup_view_bg_empty);
        bgImageView = findViewById(R.id.mega_bonus_speedup_view_bg);
    }

    /**
     * Progress shows the empty background with a spinner and drops focusability.
     */
    public void onProgressState() {
        emptyImageView.setVisibility(VISIBLE);
        bgImageView.setVisibility(GONE);
        indicatorView.show();
        setFocusable(false);
        state = State.PROGRESS;
    }

    public void onSpeedUpState() {
        indicatorView.hide();
        emptyImageView.setVisibility(GONE);
        bgImageView.setVisibility(VISIBLE);
        setFocusable(true);
        state = State.SPEEDUP;
    }

    /**
     * Claim hides both image backgrounds and the spinner but stays focusable.
     */
    public void onClaimNowState() {
        indicatorView.hide();
        emptyImageView.setVisibility(GONE);
        bgImageView.setVisibility(GONE);
        setFocusable(true);
        state = State.CLAIM;
    }

    public void bindEmptyStateBackground(final String remoteImage) {
        bindRemoteImageToView(remoteImage, emptyImageView);
    }

    public void bindDefaultStateBackground(final String remoteImage) {
        bindRemoteImageToView(remoteImage, bgImageView);
    }

    /**
     * A null name skips loading and leaves the view as it is; otherwise the transformed image is
     * cached on disk and shown without a fade.
     */
    private void bindRemoteImageToView(final String remoteImage, final ImageView targetView) {
        Optional.ofNullable(remoteImage).ifPresent(s -> Glide.with(getContext()).load(Client.getImageURL(s)).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(targetView));
    }

    public State getState() {
        return state;
    }
}
