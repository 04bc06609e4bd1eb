package net.zalvotix.androidresub.game;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Turns a cell over as its animator runs from 0 (front showing) to 1 (back showing). The front
 * turns away during the first half and the back turns in during the second; reversing the animator
 * turns the cell back.
 */
class FlipListener implements ValueAnimator.AnimatorUpdateListener {

    private final ImageView front;
    private final View back;

    FlipListener(final ImageView front, final View back) {
        this.front = front;
        this.back = back;
        apply(0f);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        apply((float) animation.getAnimatedValue());
    }

    private void apply(final float value) {
        // Example: at 0.25 the front is turned 45 degrees; at 0.75 the back is 45 degrees short
        // of facing the player.
        front.setRotationY(180f * value);
        back.setRotationY(-180f * (1f - value));
        front.setVisibility(value < 0.5f ? View.VISIBLE : View.INVISIBLE);
        back.setVisibility(value < 0.5f ? View.INVISIBLE : View.VISIBLE);
    }
}
