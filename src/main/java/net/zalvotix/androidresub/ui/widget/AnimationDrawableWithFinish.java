/*
 * An AnimationDrawable that calls a listener once when a one-shot animation selects its last
 * frame.
 */
package net.zalvotix.androidresub.ui.widget;

import android.graphics.drawable.AnimationDrawable;

public class AnimationDrawableWithFinish extends AnimationDrawable {

    private boolean finished = false;
    private IAnimationFinishListener animationFinishListener;

    public void setAnimationFinishListener(IAnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    @Override
    public boolean selectDrawable(int idx) {
        boolean b = super.selectDrawable(idx);
        // idx != 0 rules out a single-frame animation, whose last index is 0. Because finished is
        // never reset, the listener fires at most once per instance, even if the animation
        // restarts.
        if (isOneShot() && idx != 0 && idx == (getNumberOfFrames() - 1) && !finished) {
            finished = true;
            if (animationFinishListener != null) {
                animationFinishListener.onAnimationFinished();
            }
        }
        return b;
    }


    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

}
