/*
 * Rains pieces down the view once per startAnimation call. setDrawables must come first; with no
 * drawables, startAnimation does nothing. Each run builds DROP_COUNT drops, each with a random
 * drawable, column, start time and spin. A ValueAnimator then moves progress from 0 to 1 over
 * DURATION and invalidates on each frame. onDraw turns progress into each drop's own fall time and
 * draws it. The animator's end listener clears the drops, so the next frame draws nothing.
 */
package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Rains the given drawables from the top of the view to the bottom, each piece at a random column,
 * start time and spin. The view is empty again once the rain is over.
 */
public class DropAnimationView extends View {
    private static final int DROP_COUNT = 24;
    private static final long DURATION = 2500;
    /** Pieces are a sixth of the view's width. */
    private static final int PIECES_PER_ROW = 6;

    private final Random random = new Random();
    private final List<Drawable> drawables = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private ValueAnimator animator;
    /**
     * Written by the update listener and read by onDraw; 0 at the start of the rain, 1 at its end.
     */
    private float progress;

    public DropAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(int... drawableIds) {
        drawables.clear();
        for (int id : drawableIds) {
            drawables.add(ContextCompat.getDrawable(getContext(), id));
        }
    }

    public void startAnimation() {
        if (drawables.isEmpty()) {
            return;
        }
        // Cancelling must come before the drops are refilled. The old animator's end listener
        // clears drops, and if it ran after the refill it would wipe the new ones.
        if (animator != null) {
            animator.cancel();
        }
        drops.clear();
        // Each drop gets a column fraction in [0, 1) and a spin in [-360, 360) degrees, reached at
        // the end of its fall.
        for (int i = 0; i < DROP_COUNT; i++) {
            // Starts are spread over the first half, so every piece has at least half the time to
            // fall through.
            drops.add(new Drop(drawables.get(random.nextInt(drawables.size())), random.nextFloat(),
                    random.nextFloat() * 0.5f, random.nextFloat() * 720 - 360));
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        // Runs on a normal end and also on cancel, from a restart or a detach, so the view is
        // always left empty.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drops.clear();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the piece width: a 600 px view gives 100 px pieces.
        int width = getWidth() / PIECES_PER_ROW;
        for (Drop drop : drops) {
            // Maps the overall progress into the drop's own 0..1 fall. With start 0.25, progress
            // 0.625 gives t = 0.375 / 0.75 = 0.5. The divisor is at least 0.5, so t reaches
            // exactly 1 at the end.
            float t = (progress - drop.start) / (1f - drop.start);
            if (t < 0) {
                continue;
            }
            Drawable drawable = drop.drawable;
            // Keeps the drawable's aspect ratio. A 40x60 drawable at width 100 gets height 150; a
            // drawable with no intrinsic size is drawn square.
            int height = drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                    ? width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() : width;
            // Stays within 0..getWidth()-width, so a piece never sticks out sideways.
            int x = (int) (drop.column * (getWidth() - width));
            // y runs from -height, just above the top, to getHeight(), just below the bottom. For
            // height 150 in a 1000 px view, t = 0.5 gives y = 425.
            int y = (int) (-height + t * (getHeight() + height));
            // save and restore keep each drop's rotation off the pieces drawn after it.
            canvas.save();
            canvas.rotate(drop.spin * t, x + width / 2f, y + height / 2f);
            drawable.setBounds(x, y, x + width, y + height);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates to a view that is no longer shown; through the end listener this also
        // clears the drops.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private static class Drop {
        final Drawable drawable;
        final float column;
        final float start;
        final float spin;

        Drop(Drawable drawable, float column, float start, float spin) {
            this.drawable = drawable;
            this.column = column;
            this.start = start;
            this.spin = spin;
        }
    }
}
