/*
 * Shows a full-screen, non-cancelable popup that counts up a bonus amount and a multiplier, shows
 * their product, and then flies coin icons off screen before closing. The arguments are read in
 * onCreate, and the views are built in onCreateDialog, which also starts a scale-in of the root
 * view. When that scale-in ends, mAnimatorListener starts the count-up animations. The not-now
 * button starts the coin flight, whose end runs closeDialog. That method tells the host through
 * Callback and then dismisses.
 */
package net.zalvotix.androidresub.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.util.NumberUtils;

public class MegaBonusRewardsDialog extends DialogFragment {

    public static final String TAG = "DailyBonusRewardsDialog";

    private static final String KEY_DAILY_BONUS = "KEY_DAILY_BONUS";

    private TextView mDailyBonusSpin;
    private TextView mDailyReturnBonus;
    private TextView mDailyTotalBonus;
    private TextView totalTextView;
    private View mLightAnimation;
    private ImageView mPrizeTypeIcon;
    private View mNotNowBtn;
    private View mSpinAgainBtn;
    private ViewGroup mAnimationLayout;
    /**
     * Read from the arguments in onCreate, defaulting to 0 when the amount is absent. The total
     * shown is bonusAmount * bonusMultiplier, so an amount of 500 with a multiplier of 3 shows
     * 1,500.
     */
    private int bonusAmount;
    /**
     * Defaults to 1 when absent, so a missing multiplier leaves the total equal to the amount.
     */
    private int bonusMultiplier;

    private ViewGroup mRootView;
    private ImageView mBackground;

    /**
     * Set in onAttach from the context and set again in onActivityCreated from the activity. It is
     * notified from both closeDialog and onCancel.
     */
    private Callback mCallback;


    public interface Callback {
        void onMegaBonusRewardPopupDialogClosed();
    }

    /**
     * The bundle should carry BONUS_AMOUNT_EXTRA and BONUS_MULTIPLIER_EXTRA. A null bundle makes
     * onCreate throw.
     */
    public static void showDailyBonusRewardsDialog(FragmentManager fm, Bundle bundle) {

        MegaBonusRewardsDialog dailyBonusRewardsDialog = new MegaBonusRewardsDialog();
        dailyBonusRewardsDialog.setArguments(bundle);
        dailyBonusRewardsDialog.show(fm, TAG);
    }

    /**
     * Runs once the root view's scale-in from onCreateDialog finishes, so the counters start only
     * after the popup is fully grown.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            ((AnimationDrawable) mLightAnimation.getBackground()).start();

            Animator spinAnim = animateUpdateValue(mDailyBonusSpin, bonusAmount);
            spinAnim.start();

            Animator returnAnim = animateUpdateValue(mDailyReturnBonus, bonusMultiplier);

            // The total is written at the start of the multiplier count-up, not at its end, so the
            // final figure appears while the multiplier is still counting.
            returnAnim.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    totalTextView.setText(NumberUtils
                            .commaSeparatedNumber(bonusAmount * bonusMultiplier));

                    scaleUpLabel(totalTextView, 0);

                    Sounds.getInstance(getContext()).tryPlaySound(R.raw.sparkle);
                }

                @Override
                public void end() {

                }
            });

            returnAnim.start();

            // Plays alongside the two count-ups, which each also play score_count from their own
            // start listener.
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.popup);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Builds an animator but does not start it, so the caller can attach listeners first. The long
     * value is narrowed to int before animating. The view steps from 0 to the value over 800 ms,
     * with each frame formatted with comma separators, and the view gets a scale pulse when the
     * count ends.
     */
    private Animator animateUpdateValue(final TextView view, long value) {

        ValueAnimator valueAnim = ValueAnimator.ofInt(0, (int) value);

        valueAnim.setDuration(800);

        valueAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Sounds.getInstance(getContext()).tryPlaySound(R.raw.score_count);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scaleUpLabel(view, 0);
            }

            @Override
            public void end() {

            }
        });

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) animation.getAnimatedValue();
                view.setText(NumberUtils.commaSeparatedNumber(i));
            }
        });

        return valueAnim;
    }

    /**
     * Unlike animateUpdateValue, this starts the animator itself, so the returned Animator is
     * already running. The label grows to 1.2x and returns to 1x over the platform's medium
     * animation time.
     */
    private Animator scaleUpLabel(TextView view, int startDelay) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.2F, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.2F, 1);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        scaleAnim.setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        scaleAnim.setStartDelay(startDelay);
        scaleAnim.start();

        return scaleAnim;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                case R.id.not_now_btn:

                    // Disabling the button stops repeated taps from spawning another batch of
                    // flying icons and a second closeDialog call.
                    v.setEnabled(false);
                    animateBonus(R.drawable.hud_icon_fly_coins);

                    break;

                case R.id.spin_again_btn:

                    // Spin-again dismisses directly without going through closeDialog, so the
                    // Callback is not invoked on this path.
                    if (!isDetached() && !isRemoving())
                        dismiss();

                    break;

            }
        }
    };

    /**
     * Measured sizes and the window location of mNotNowBtn are read here, so this must run after
     * layout has happened, which holds once the button can be clicked.
     */
    protected void animateBonus(int iconRes) {

        AnimatorPath path = new AnimatorPath();
        int[] location = new int[2];
        mNotNowBtn.getLocationInWindow(location);

        final Drawable icon = getResources().getDrawable(iconRes);
        // Each flying icon is drawn at 75% of the drawable's intrinsic size. The path offsets
        // below still use the full intrinsic size.
        final int width = (int) (icon.getIntrinsicWidth() * .75f);
        final int height = (int) (icon.getIntrinsicHeight() * .75f);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // The end point is half the animation layout's width minus the button width. endY is one
        // icon height above zero, so the icons finish out of sight.
        final int endX = (mAnimationLayout.getMeasuredWidth() / 2) - mNotNowBtn.getMeasuredWidth();
        final int endY = -icon.getIntrinsicHeight();

        // icons fly from the button along a curve up past the top edge
        final int startX = (int) (location[0] + (mNotNowBtn.getMeasuredWidth() / 2.f) - (icon.getIntrinsicWidth() / 2.f));
        final int startY = location[1];
        path.moveTo(startX, startY);
        // The two control points lie one third and two thirds of the way from start to end, each
        // shifted left by the button width. With startX 400, endX 100 and a button 200 wide, they
        // sit at x 100 and x 0. With startY 1000 and endY -100, they sit at y 633 and y 266 after
        // the int casts.
        path.curveTo((int) (startX - (startX - endX) / 3.f) - mNotNowBtn.getMeasuredWidth(), (int) (startY - (startY - endY) / 3.f), (int) (startX - (startX - endX) / 1.5f) - mNotNowBtn.getMeasuredWidth(), (int) (startY - (startY - endY) / 1.5f), endX, endY);

        Object[] points = path.getPoints().toArray();
        final List<AnimatableImageView> views = new ArrayList<>();
        final List<Animator> animators = new ArrayList<>();
        final AnimatorSet animatorSet = new AnimatorSet();

        // Five icons share the same path points. Each receives its loop index, which
        // AnimatableImageView is given alongside the points.
        for (int i = 0; i < 5; i++) {
            AnimatableImageView imageView = new AnimatableImageView(getContext(), i, points, 1, 1);
            views.add(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(iconRes);
            mAnimationLayout.addView(imageView, layoutParams);
            animators.add(imageView.getAnimator());
        }

        Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);

        // All icon animators run as one set, so closeDialog fires once, when the last of them
        // ends.
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                closeDialog();
            }
        });
        animatorSet.start();
    }

    private void closeDialog(){

        if(mCallback != null) {
            mCallback.onMegaBonusRewardPopupDialogClosed();
        }
        // The Callback fires even when the fragment is no longer in a state to be dismissed.
        // Dismissal is skipped unless the fragment is added, visible and resumed.
        if(isAdded() && isVisible() && isResumed()) {
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host context must implement Callback, otherwise this cast throws a
        // ClassCastException while the fragment is attaching.
        mCallback = (Callback) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The overlay graphic name is looked up from the initialization data and has its folder
        // parts removed by Client.removeFolders. It is then loaded into mBackground, which
        // onCreateDialog has already bound.
        String bgFilename = Initialize.get().getData().getGraphicById("daily_bonus_overlay_2");

        bgFilename = Client.removeFolders(bgFilename);

        ImageLoader.create(getContext()).getItemById(bgFilename, "bg").getImage(mBackground);

        if (getActivity() instanceof Callback) {
            mCallback = (Callback) getActivity();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the dialog cannot know its amounts, so creation fails at once instead
        // of showing a zero bonus.
        if(getArguments() == null) {
            throw new RuntimeException("MegaBonusRewardsDialog needs args !");
        }
        bonusAmount = getArguments().getInt("BONUS_AMOUNT_EXTRA", 0);
        bonusMultiplier = getArguments().getInt("BONUS_MULTIPLIER_EXTRA", 1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent full-screen theme plus a three-quarters-black window background gives a
        // dimmed overlay behind the content.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        WindowsUtils.setupWindowImmersiveFlags(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.threeQuartersBlack)));
        // Cancelable is turned off on both the Dialog and the fragment, so back presses and
        // outside touches do not close it. The buttons are the way out.
        dialog.setCancelable(false);
        setCancelable(false);

        // The layout is inflated with no parent and attached through addContentView, so
        // MATCH_PARENT comes from the FrameLayout params passed there.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.mega_bonus_rewards_dialog, null, false);
        dialog.addContentView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        mAnimationLayout = (ViewGroup) mRootView.findViewById(R.id.animation_layout);

        mLightAnimation = mRootView.findViewById(R.id.daily_bonus_rewards_animation);
        mBackground = (ImageView) mRootView.findViewById(R.id.background_type_id);
        mNotNowBtn = mRootView.findViewById(R.id.not_now_btn);
        mSpinAgainBtn = mRootView.findViewById(R.id.spin_again_btn);

        mNotNowBtn.setOnClickListener(mOnClickListener);
        mSpinAgainBtn.setOnClickListener(mOnClickListener);

        mDailyBonusSpin = (TextView) mRootView.findViewById(R.id.daily_bonus_spin_bonus);
        mDailyReturnBonus = (TextView) mRootView.findViewById(R.id.daily_bonus_return_bonus);
        mPrizeTypeIcon = (ImageView) mRootView.findViewById(R.id.prize_type_icon);
        mDailyTotalBonus = (TextView) mRootView.findViewById(R.id.daily_bonus_final_total);
        totalTextView = (TextView) mRootView.findViewById(R.id.daily_bonus_friend_bonus);

        // The root view starts at scale 0 and overshoots to 1.2x before settling at 1x. Its end
        // triggers mAnimatorListener.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1.2F, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1.2F, 1);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(mRootView, scaleX, scaleY);
        scaleAnim.setDuration(1000).addListener(mAnimatorListener);
        scaleAnim.start();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The Callback is told before the superclass handles the cancel, which matches
        // closeDialog's order of callback first and dismissal after.
        if (mCallback != null) {
            mCallback.onMegaBonusRewardPopupDialogClosed();
        }
        super.onCancel(dialog);
    }
}
