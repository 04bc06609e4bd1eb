/*
 * Builds unstarted property animators that scale a view, and in two cases rotate it; callers start
 * them. Each target must be a View, because the values use View properties.
 */
package net.zalvotix.androidresub.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtil {
    /**
     * The enter, transition and rotate-and-scale animators last 1000 ms; the end animator uses the
     * shorter 500 ms.
     */
    private final static long DEFAULT_ANIMATION_DURATION = 1000;
    private final static long DEFAULT_END_ANIMATION_DURATION = 500;

    public static Animator createEnterAnimator( Object target ) {
        // Scale goes 0 to 1.2 to 1, so the view overshoots by a fifth before settling at full
        // size.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.2f, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.2f, 1.0f);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY);
        anim.setDuration(DEFAULT_ANIMATION_DURATION);
        return anim;
    }

    public static Animator createEndAnimator( Object target ) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.0f);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY);
        anim.setDuration(DEFAULT_END_ANIMATION_DURATION);
        return anim;
    }

    /**
     * Spins one full turn while shrinking to scale 0, so the view ends hidden.
     */
    public static Animator createTransitionAnimator( Object target ) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 360.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.0f);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.0f);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhZ, pvhY);
        anim.setDuration(DEFAULT_ANIMATION_DURATION);
        return anim;
    }

    /**
     * Reverse of the transition animator: one full turn while growing from 0 to full size.
     */
    public static Animator createRotateAndScaleAnimator( Object target ) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 360.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhZ, pvhY);
        anim.setDuration(DEFAULT_ANIMATION_DURATION);
        return anim;
    }
}
