/*
 * An image view that plays a one-second combined animation: it moves along a list of path points,
 * grows or shrinks, and fades out at the end. Each instance is delayed by 100 ms per child number,
 * so siblings built with rising numbers start one after another. Callers either start it with
 * fresh path points through startBonusAnimation or take the AnimatorSet from getAnimator.
 */
package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import net.zalvotix.androidresub.ui.animation.PathEvaluator;
import net.zalvotix.androidresub.ui.animation.PathPoint;

public class AnimatableImageView extends AppCompatImageView {
    public static final String TAG = "AnimatableImageView";
    private final ObjectAnimator mObjAnimator;
    private final AnimatorSet animatorSet = new AnimatorSet();

    public AnimatableImageView(
            Context context,
            int childNumber,
            Object[] bonusAnimationPathPoints,
            float randomScaleX,
            float scaleCornerX) {
        super(context);

        // ObjectAnimator finds setPathPoint by reflection from the name "pathPoint". PathEvaluator
        // interpolates between the values, so the array must hold PathPoint objects.
        mObjAnimator =
                ObjectAnimator.ofObject(
                        this, "pathPoint", new PathEvaluator(), bonusAnimationPathPoints);
        mObjAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The view starts invisible. The alpha keyframes 1, 1, 1, 1, 0 are evenly spaced, so it
        // stays opaque through three quarters of the progress and fades out in the last quarter.
        this.setAlpha(0f);

        animatorSet.playTogether(
                mObjAnimator,
                ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f),
                ObjectAnimator.ofFloat(this, View.SCALE_X, 1.0f, randomScaleX, scaleCornerX),
                ObjectAnimator.ofFloat(this, View.SCALE_Y, 1.0f, randomScaleX, scaleCornerX));
        animatorSet.setDuration(1000);
        // delay animation for each child image -> it makes sequential movement
        animatorSet.setStartDelay(childNumber * 100);
    }

    @SuppressWarnings("unused") // called by reflection
    public void setPathPoint(PathPoint newLoc) {
        // This moves the view through translation, so the path is relative to its laid-out
        // position.
        this.setTranslationX(newLoc.mX);
        this.setTranslationY(newLoc.mY);
    }

    public Animator getAnimator() {
        return animatorSet;
    }

    public void startBonusAnimation(Object[] bonusAnimationPathPoints) {
        // Only the path animator is given new values; the alpha and scale animators are reused
        // unchanged.
        mObjAnimator.setObjectValues(bonusAnimationPathPoints);
        animatorSet.start();
    }

    /**
     * Always returns TAG, whatever setTag stored, so views of this type can be recognised by their
     * tag.
     */
    @Override
    public Object getTag() {
        return TAG;
    }
}
