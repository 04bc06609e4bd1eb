// Stand-in for com.hanks:htextview-base (HTextView), which Maven Central does not serve.
// Only the members the app calls: animateText and setAnimationListener.
package com.hanks.htextview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows new text through an animation and tells its listener when it is done.
 * This base shows the text at once and reports the end on the next frame, so a listener set right
 * after animateText is still called.
 */
public class HTextView extends TextView {
    private AnimationListener animationListener;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    public void animateText(CharSequence text) {
        setText(text);
        post(this::onAnimationEnd);
    }

    /** Tells the listener, if any, that the text animation has ended. */
    protected void onAnimationEnd() {
        if (animationListener != null) {
            animationListener.onAnimationEnd(this);
        }
    }
}
