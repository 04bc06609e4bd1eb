package net.zalvotix.androidresub.ui.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks plus end(), which the owner of a group of animations
 * calls once the whole group has finished.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
    public abstract void end();
}
