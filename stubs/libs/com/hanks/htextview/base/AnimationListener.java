// Stand-in for com.hanks:htextview-base (AnimationListener), which Maven Central does not serve.
package com.hanks.htextview.base;

/**
 * Called once an HTextView has finished animating its text.
 */
public interface AnimationListener {
    void onAnimationEnd(HTextView hTextView);
}
