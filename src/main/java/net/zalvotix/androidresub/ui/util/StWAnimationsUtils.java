/*
 * Static helpers that run view animations for game screens. The explosion adds forty particle
 * ImageViews to a holder and plays one random-angle burst per particle inside a single
 * AnimatorSet. The reward animation computes a target point and hands the work to the activity's
 * animateObjects. The lock animation swings a view like a pendulum, two click helpers play a
 * squash-and-pop scale, and setInterpolator maps a popup easing type to a platform interpolator.
 */
package net.zalvotix.androidresub.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class StWAnimationsUtils {

    /**
     * Animate an explosion of particles whose icon depends on the explosion type
     * @param explosionType The type of explosion animation that will happen
     * @param holder The FrameLayout to use to hold the animation parts
     * @param animationListener The AnimatorListener that we want to respond to animation events
     * @param heightToTranslate The distance to move the particles for the movement animation
     */
    public static void animateExplosion(final DailyBonusActivity.ExplosionType explosionType,
                                        final FrameLayout holder,
                                        final Animator.AnimatorListener animationListener,
                                        final int heightToTranslate){
        // A null holder makes the call a no-op, and the listener is then never attached.
        if (holder != null){

            final AnimatorSet animSet = new AnimatorSet();
            final int particles = 40;
            final List<Animator> manyAnimSet = new ArrayList<Animator>(particles);

            // One 116 by 116 pixel params object is shared by every particle; its margins put each
            // icon's top-left corner at the holder's horizontal centre and a third of its height,
            // taken from the holder's current size.
            final FrameLayout.LayoutParams iconParams =
                    new FrameLayout.LayoutParams(116, 116);
            iconParams.setMargins(holder.getWidth() / 2, holder.getHeight() / 3, 0, 0);

            for(int i = 0; i < particles; i++){
                final ImageView icon = new ImageView(holder.getContext());
                // A type matching none of these branches leaves the icon without an image, but it
                // is still added and animated.
                if (explosionType.equals(DailyBonusActivity.ExplosionType.SPARKLE)){
                    icon.setImageResource(R.drawable.animate_icon_sparkle);
                }else if(explosionType.equals(DailyBonusActivity.ExplosionType.TOKENS)){
                    icon.setImageResource(R.drawable.hud_icon_fly_coins);
                }else if(explosionType.equals(DailyBonusActivity.ExplosionType.ENTRIES)){
                    icon.setImageResource(R.drawable.animate_icon_ticket);
                }else if(explosionType.equals(DailyBonusActivity.ExplosionType.SCRATCH)){
                    icon.setImageResource(R.drawable.hud_icon_fly_scratcher_silver);
                }else if(explosionType.equals(DailyBonusActivity.ExplosionType.FREE_SPINS)){
                    icon.setImageResource(R.drawable.free_spins_icon);
                }
                icon.setLayoutParams(iconParams);
                // Starting transparent keeps each particle hidden during its random start delay.
                icon.setAlpha(0);
                holder.addView(icon);

                double randomDouble = Math.random();
                randomDouble = randomDouble * 2 * Math.PI;

                // Using sin for x and cos for y puts every particle's end point on a circle of
                // radius heightToTranslate; an angle of 0 moves it straight down by the full
                // distance, and π/2 moves it straight right.
                final float translateX = (float) Math.sin(randomDouble) * heightToTranslate;
                final float translateY = (float) Math.cos(randomDouble) * heightToTranslate;

                final AnimatorSet tempAnimSet = new AnimatorSet();

                // Each particle grows from a tenth to twice its size, reaches full opacity by
                // mid-run (alpha keyframes 0, 1, 1) and then holds it.
                final ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(icon, "scaleX", 0.1f, 2);
                final ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(icon, "scaleY", 0.1f, 2);
                final ObjectAnimator transMoveX = ObjectAnimator.ofFloat(icon, "translationX", translateX);
                final ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(icon, "alpha", 0, 1, 1);
                final ObjectAnimator transMoveY = ObjectAnimator.ofFloat(icon, "translationY", translateY);

                // A random delay of 0 to 2000 ms with a 1000 ms duration staggers the particles,
                // so the whole burst ends within about three seconds.
                tempAnimSet.setStartDelay((long)(Math.random() * 2000));
                tempAnimSet.setDuration(1000);
                tempAnimSet.playTogether(scaleAnimationX, scaleAnimationY, transMoveX, transMoveY, fadeAnimation);

                manyAnimSet.add(tempAnimSet);
            }

            // The parent set starts all particle sets together, and their own delays create the
            // stagger; the particle views stay in the holder afterwards.
            animSet.playTogether(manyAnimSet);
            manyAnimSet.clear();
            animSet.start();
            animSet.addListener(animationListener);
        }
    }

    /**
     * Animate the token rewards
     * @param context The activity running the animation
     * @param rewards The layout that holds the rewards for the animation
     */
    public static void animateRewards(final SlotsActivity context, final FrameLayout rewards){
        int numCoins = 5;

        final Drawable coinDrawable = context.getResources().getDrawable(R.drawable.animate_token);

        final float xDelta = 410;
        final float yDelta = 171;

        // The target x is 410 minus half the token drawable's intrinsic width plus 614, truncated;
        // a 100 px wide drawable gives 410 - 50 + 614 = 974. The target y divides the height by
        // 1.5 instead, so a 90 px tall drawable gives 171 - 60 + 614 = 725.
        int targetLocX = (int)(xDelta - (coinDrawable.getIntrinsicWidth()/2.0f));
        targetLocX += 614;

        int targetLocY = (int)(yDelta - (coinDrawable.getIntrinsicHeight()/1.5f));
        targetLocY  += 614;

        // The coin count, the target and the remaining numbers go unchanged to the activity's
        // animateObjects, which runs the actual movement.
        context.animateObjects(rewards, numCoins, targetLocX, targetLocY, 368, 48, R.drawable.animate_token, 0.8f, 0.1f);
    }

    /**
     * Start Animation that indicates that a game is locked
     * @param gameImageView The view which represents the image of the game
     */
    public static void startGameLockAnimation(final View gameImageView){
        // The pivot comes from the icon dimension resources in pixels, not from the view's
        // measured size.
        final float gameWidth =
            gameImageView.getResources().getDimension(R.dimen.lobby_game_icon_width);
        final float gameHeight =
            gameImageView.getResources().getDimension(R.dimen.lobby_game_icon_height);
        //Pendulum swing between -7 and 7 degrees around the icon center
        final RotateAnimation swingTranslation =
            new RotateAnimation(-7.0f, 7.0f, (int)gameWidth / 2, (int)gameHeight / 2);
        // Twenty repeats in reverse mode give 21 passes of 50 ms that alternate direction, about
        // 1.05 s of swinging.
        swingTranslation.setRepeatCount(20);
        swingTranslation.setRepeatMode(Animation.REVERSE);
        swingTranslation.setDuration(50);
        swingTranslation.setInterpolator(new LinearInterpolator());

        gameImageView.startAnimation(swingTranslation);
    }

    /**
     * Animates the click of a button.
     * @param currView The current button View that is being clicked
     * @param animListener The listener for the animation
     */
    public static void animateButtonClick(final View currView, final Animator.AnimatorListener animListener) {
        // The keyframes are evenly spaced: the view shrinks to 90%, overshoots to 110% and returns
        // to full size, so it ends unchanged.
        final PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1,  .9f, 1.1f, 1);
        final PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1,  .9f, 1.1f, 1);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(currView, p1, p2);

        final int animTime = currView.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        objectAnimator.setDuration(animTime);
        // The listener is optional, and with null the animation simply plays.
        if (animListener != null) {
            objectAnimator.addListener(animListener);
        }

        objectAnimator.start();
    }

    /**
     * Plays the same squash-and-pop as animateButtonClick but takes an AnimatorListenerAdapter, so
     * callers override only the callbacks they need.
     */
    public static void onClickWithAnimation(final View view, final AnimatorListenerAdapter controller) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X,  1,  .9f, 1.1f, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y,  1,  .9f, 1.1f, 1));

        final int animTime = view.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        objectAnimator.setDuration(animTime);
        if (controller != null) objectAnimator.addListener(controller);
        objectAnimator.start();
    }

    /**
     * Sets the {@link android.view.animation.Interpolator} to an {@link android.view.animation.Animation}
     * based on the {@link net.zalvotix.androidresub.model.initialize.PopupAnimation}.
     * @param a The animation to set the interpolator on.
     * @param pa The popup animation which describes the easing type.
     */
    public static void setInterpolator(final Animation a, final PopupAnimation pa) {

        // Each branch creates a new interpolator; an easing type matching none of them, null
        // included, leaves the animation's current interpolator in place.
        if (pa.getEasingType() == PopupAnimation.EasingType.BOUNCE) {

            a.setInterpolator(new BounceInterpolator());

        } else if (pa.getEasingType() == PopupAnimation.EasingType.ACCELERATE_DECELERATE) {

            a.setInterpolator(new AccelerateDecelerateInterpolator());

        } else if (pa.getEasingType() == PopupAnimation.EasingType.ACCELERATE) {

            a.setInterpolator(new AccelerateInterpolator());

        } else if (pa.getEasingType() == PopupAnimation.EasingType.DECELERATE) {

            a.setInterpolator(new DecelerateInterpolator());

        } else if (pa.getEasingType() == PopupAnimation.EasingType.OVERSHOOT) {

            a.setInterpolator(new OvershootInterpolator());

        }
    }

    //prevent default constructor
    private StWAnimationsUtils() { }
}
