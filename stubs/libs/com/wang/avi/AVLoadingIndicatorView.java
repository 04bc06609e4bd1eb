// Stand-in for com.wang.avi:library (AVLoadingIndicatorView), which Maven Central does not serve.
// Only the members the app calls: show() and hide(). It draws a ring of dots chasing each other.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofInt(0, DOTS);
    private int head;

    /**
     * attrs reach only View, so the library's indicator-type and colour attributes are ignored.
     * The view is always this white ring of dots.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            head = (int) animation.getAnimatedValue() % DOTS;
            invalidate();
        });
    }

    /**
     * Shows and animates at once. The library's show and hide wait out a short delay and a minimum
     * show time.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void hide() {
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float dot = size / 10f;
        float ring = size / 2f - dot;
        for (int i = 0; i < DOTS; i++) {
            // The dot at head is brightest; those behind it fade out.
            paint.setAlpha(255 - ((head - i + DOTS) % DOTS) * 255 / DOTS);
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(getWidth() / 2f + (float) (ring * Math.cos(angle)),
                    getHeight() / 2f + (float) (ring * Math.sin(angle)), dot, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
