package net.zalvotix.androidresub.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;

/**
 * Flies copies of an image along a curve inside a FrameLayout, then removes them.
 */
public class AnimationReward
{

    public static void playAnimation(Context context, FrameLayout frameLayout, int imageId)
    {
        playAnimation(context, frameLayout, imageId, null);
    }

    /**
     * Shows animation of flying objects.
     *
     * @param context     caller context
     * @param frameLayout frame layout with animation views
     * @param imageId     image resource id flying objects
     * @param listener    animation end listener
     */
    public static void playAnimation(Context context, FrameLayout frameLayout, int imageId, AnimationEndListener listener)
    {
        Drawable animationImage = context.getResources().getDrawable(imageId);
        // Math.log(1000) is about 6.9, so this is 6 after the int cast. animateObjects creates
        // max(5, value) views, which is 6 here.
        int count = (int) Math.max(5, Math.log(1000));
        // Start x puts the image centre near a fixed point. For a 64 px wide image: (int)(409.5 -
        // 32) + 614 = 377 + 614 = 991.
        int xStart = (int) (209.5f + 200 - animationImage.getIntrinsicWidth() / 2f) + 614;
        // Start y for a 60 px tall image: (int)(171.5 - 40) + 614 = 131 + 614 = 745.
        int yStart = (int) (121.5f + 50 - animationImage.getIntrinsicHeight() / 1.5f) + 614;
        // The end point is (368, 48). Each object shrinks from 0.8 to 0.1 of its size.
        animateObjects(frameLayout, count, xStart, yStart, 318 + 50, 48, imageId, 0.8f, 0.1f, listener);
    }

    /**
     * Shows animation of flying objects along a curve from the start point to the end point.
     *
     * @param frameLayout  frame layout with animation views
     * @param count number of objects
     * @param xStart     start point X
     * @param yStart     start point Y
     * @param xEnd      end point X
     * @param yEnd      end point Y
     * @param imageId      image resource id flying objects
     * @param startScale   simple object start scale
     * @param endScale     simple object end scale
     * @param listener     animation end listener
     */
    private static void animateObjects(final FrameLayout frameLayout, int count, int xStart, int yStart, int xEnd, int yEnd, final int imageId, float startScale, float endScale, final AnimationEndListener listener)
    {
        final AnimatorPath path = new AnimatorPath();
        path.moveTo(xStart, yStart);
        // xw and yr are start-minus-end offsets. The two control points sit one third and two
        // thirds of the way along, both shifted 100 px right so the path bows.
        float xw = xStart - (xEnd);
        float yr = yStart - (yEnd);
        path.curveTo((int) (xStart - xw / 3f) + 100, (int) (yStart - yr / 3f), (int) (xStart - xw / 1.5f) + 100, (int) (yStart - yr / 1.5f),
                xEnd, yEnd);

        // All views share one sampled point array. Each gets its loop index x.
        Object[] points = path.getPoints().toArray();

        final List<View> animationObjs = new ArrayList<>();
        final List<Animator> animators = new ArrayList<>();
        Resources resources = frameLayout.getResources();
        Drawable drawable = resources.getDrawable(imageId);

        // One params object, sized to the drawable's intrinsic size, is reused for every view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        AnimatorSet mainAnim = new AnimatorSet();
        for (int x = 0; x < Math.max(5, count); x++)
        {
            AnimatableImageView animatableImageView = new AnimatableImageView(frameLayout.getContext(), x, points, startScale, endScale);
            animationObjs.add(animatableImageView);
            animatableImageView.setAlpha(0f);
            animatableImageView.setImageResource(imageId);
            frameLayout.addView(animatableImageView, params);
            animators.add(animatableImageView.getAnimator());
        }

        // All object animators run together, so the set's end fires once, after the last one
        // finishes.
        mainAnim.playTogether(animators);
        mainAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Cleanup and the listener also run after a cancel, since Animator.cancel() ends
                // the animation too. Removing the views keeps repeated calls from piling them up
                // in the layout.
                for (View v : animationObjs)
                {
                    frameLayout.removeView(v);
                }
                animators.clear();
                animationObjs.clear();

                if (listener != null)
                {
                    listener.end();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        mainAnim.start();
    }

    public interface AnimationEndListener
    {
        void end();
    }
}
