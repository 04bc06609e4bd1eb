/*
 * Runs a full-screen, non-cancelable reward sequence for a DailyBonus passed as a Parcelable
 * argument. onCreateDialog inflates the layout and starts a 1 s pop-in of the root view. When that
 * ends, mAnimatorListener counts up the spin, return-day and friend values with staggered delays
 * and then reveals the total. The Not Now button flies five coin images out from itself and
 * shrinks the root before closeDialog runs, while Spin Again calls the host's buySpinAgain and
 * dismisses. The listener reads mBonusData, which onActivityCreated must assign before the pop-in
 * ends; the host activity receives events through DailyBonusRewardsDialogCallback.
 */
package net.zalvotix.androidresub.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Daily Bonus Rewards dialog.
 */
public class DailyBonusRewardsDialog extends DialogFragment
{
    /**
     * Fragment tag used when showing the dialog through the FragmentManager.
     */
    public static final String TAG = "DailyBonusRewardsDialog";

    private static final String KEY_DAILY_BONUS = "KEY_DAILY_BONUS";

    private ViewGroup mRootView;
    private ViewGroup mAnimationLayout;
    private TextView mDailyBonusSpin;
    private TextView mDailyReturnBonus;
    private TextView mDailyFriendBonus;
    private TextView mDailyTotalBonus;

    private ImageView mPrizeTypeIcon;

    private ImageView mBackground;

    /**
     * Unparcelled from the arguments in onActivityCreated; the end-of-pop-in listener depends on
     * it being set by then.
     */
    private DailyBonus mBonusData;
    private View mSpinAgainBtn;
    private View mNotNowBtn;

    /**
     * Its background is cast to AnimationDrawable when the pop-in ends, so the layout must give it
     * an animation-list background.
     */
    private View mLightAnimation;

    /**
     * Set only if the host activity implements the callback interface; every use is null-checked.
     */
    private DailyBonusRewardsDialogCallback mCallback;

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener()
    {
        @Override public void onAnimationStart(Animator animation) {}
        @Override public void onAnimationCancel(Animator animation) {}
        @Override public void onAnimationRepeat(Animator animation) {}
        // Runs once, when the root's pop-in animation finishes, and schedules the rest of the
        // reveal through the delay counter below.
        @Override public void onAnimationEnd(Animator animation)
        {
            long finalTotalResult;
            Animator spinAnimation;
            Animator dayAnimation;
            Animator friendAnimation;

            ((AnimationDrawable) mLightAnimation.getBackground()).start();

            // The prize type is the first positive value among scratch, free spins, otherwise the
            // generic spin value. For the first two, total = prize × day number; for example,
            // scratch 3 on day 4 gives 12.
            if (mBonusData.getScratchBonus() > 0)
            {
                mPrizeTypeIcon.setImageResource(R.drawable.scratch_card_icon);
                spinAnimation = animateUpdateValue(mDailyBonusSpin, mBonusData.getScratchBonus());
                spinAnimation.start();

                finalTotalResult = mBonusData.getScratchBonus() * mBonusData.getDayNumber();
            }
            else if (mBonusData.getFreeSpinsBonus() > 0)
            {
                mPrizeTypeIcon.setImageResource(R.drawable.free_spins_icon);
                spinAnimation = animateUpdateValue(mDailyBonusSpin, mBonusData.getFreeSpinsBonus());
                spinAnimation.start();
                finalTotalResult = mBonusData.getFreeSpinsBonus() * mBonusData.getDayNumber();
            }
            else
            {
                // Here the total comes straight from the overall bonus total, cast to int and then
                // widened back to long.
                finalTotalResult = (int) mBonusData.getOverallBonusTotal();
                spinAnimation = animateUpdateValue(mDailyBonusSpin, (int) mBonusData.getBonusSpinValue());
                spinAnimation.start();
            }

            // The delay grows as each stage is scheduled: with a positive day number it becomes
            // 800 for the day count-up and then 1600; with none, the label pulses at 800 and the
            // delay becomes 1000.
            int delay = 0;
            if (mBonusData.getDayNumber() > 0)
            {
                dayAnimation = animateUpdateValue(mDailyReturnBonus, mBonusData.getDayNumber());
                dayAnimation.setStartDelay(delay += 800);
                dayAnimation.start();
                delay += 800;
            }
            else
            {
                dayAnimation = null;
                scaleUpLabel(mDailyReturnBonus, delay += 800);
                delay += 200;
            }

            // Fractional parts of the friend bonus are dropped by the int cast; zero or negative
            // values get a pulse instead of a count-up.
            int friendBonus = (int) mBonusData.getTotalFriendBonus();
            if (friendBonus > 0)
            {
                if (dayAnimation != null)
                {
                    friendAnimation = animateUpdateValue(mDailyFriendBonus, friendBonus);
                    friendAnimation.setStartDelay(delay += 0);
                    delay += 800;
                }
                else
                {
                    friendAnimation = animateUpdateValue(mDailyFriendBonus, friendBonus);
                    friendAnimation.setStartDelay(delay += 0);
                    delay += 200;
                }
            }
            else
            {
                friendAnimation = scaleUpLabel(mDailyFriendBonus, delay += 0);
                delay += 200;
            }

            final long finalTotalResultFinal = finalTotalResult;

            // The total is filled in and pulsed, with a sparkle sound, at the moment the friend
            // stage starts rather than when it ends.
            friendAnimation.addListener(new SimpleAnimatorListener()
            {
                @Override
                public void end() { }

                @Override
                public void onAnimationStart(Animator animation)
                {
                    mDailyTotalBonus.setText(NumberUtils.commaSeparatedNumber(finalTotalResultFinal));
                    scaleUpLabel(mDailyTotalBonus, 0);
                    Sounds.getInstance(getContext()).tryPlaySound(R.raw.sparkle);
                }
            });

            // Overrides the start delay set above with the accumulated one. For example, with a
            // positive day number and friend bonus the delay is 800 + 800 + 800 = 2400, replacing
            // the 1600 set earlier.
            friendAnimation.setStartDelay(delay);
            friendAnimation.start();

            // Played immediately when the pop-in ends, ahead of the delayed count-ups.
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.popup);
        }
    };

    /**
     * Shows the dialog.
     *
     * @param fragmentManager {@link FragmentManager}
     * @param data            daily bonus data
     */
    public static void showDailyBonusRewardsDialog(FragmentManager fragmentManager, DailyBonus data)
    {
        DailyBonusRewardsDialog dialog = new DailyBonusRewardsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DAILY_BONUS, data);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * Animated views update: counts the text up from zero to the given value.
     *
     * @param view        text view to update
     * @param valueUpdate bonus level value
     * @return Animator
     */
    private Animator animateUpdateValue(final TextView view, long valueUpdate)
    {
        Animator animator;
        // The long is narrowed to int, so values outside int range wrap before counting. The 800
        // ms duration matches the 800 ms steps used in the delay arithmetic.
        animator = ValueAnimator.ofInt(0, (int) valueUpdate);
        animator.setDuration(800);
        ((ValueAnimator) animator).addListener(new SimpleAnimatorListener()
        {
            @Override
            public void end()
            {
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                Sounds.getInstance(getContext()).tryPlaySound(R.raw.score_count);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Each label gets a pulse once its count reaches the final value.
                scaleUpLabel(view, 0);
            }
        });
        ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // ofInt makes the animated value an Integer, shown with comma grouping on every
                // frame.
                view.setText(NumberUtils.commaSeparatedNumber((Integer) animation.getAnimatedValue()));
            }
        });

        return animator;
    }

    /**
     * Scale animation, using to interactive views update.
     *
     * @param view       label to scale
     * @param startDelay delay before the animation starts
     * @return Started animation object
     */
    private Animator scaleUpLabel(TextView view, int startDelay)
    {
        // Pulses scale 1.0 → 1.2 → 1.0 on both axes over the platform's medium animation time. The
        // animator is already started when returned, so callers only add listeners or change the
        // delay.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.2f, 1f));
        scaleDown.setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        scaleDown.setStartDelay(startDelay);
        scaleDown.start();

        return scaleDown;
    }

    protected void animateBonus(int imageId)
    {
        // The coin path starts horizontally centred on the Not Now button's window position. It
        // ends at half the animation layout width minus the button width, one image height above
        // the top. The two control points sit at one third and two thirds along the line, each
        // shifted left by the button width.
        final AnimatorPath path = new AnimatorPath();

        int[] buttonLocation = new int[2];
        mNotNowBtn.getLocationInWindow(buttonLocation);

        Drawable animationImage = getResources().getDrawable(imageId);

        // Coins are drawn at 75% of the drawable's intrinsic size, with FIT_XY stretching the
        // image to fit.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (animationImage.getIntrinsicWidth() * 0.75f), (int) (animationImage.getIntrinsicHeight() * 0.75f));

        int xEndPos = mAnimationLayout.getMeasuredWidth() / 2 - mNotNowBtn.getMeasuredWidth();
        int yEndPos = -animationImage.getIntrinsicHeight();

        int xStarPos = (int) (buttonLocation[0] + mNotNowBtn.getMeasuredWidth() / 2f - animationImage.getIntrinsicWidth() / 2f);
        int yStarPos = buttonLocation[1];

        path.moveTo(xStarPos, yStarPos);
        float xw = xStarPos - (xEndPos);
        float yr = yStarPos - (yEndPos);
        // Worked example: start (500, 1200), end (300, -100) gives xw = 200 and yr = 1300. The
        // control points before the button shift are (433, 766) and (366, 333), since the int
        // casts truncate.
        path.curveTo((int) (xStarPos - xw / 3f) - mNotNowBtn.getMeasuredWidth(), (int) (yStarPos - yr / 3f), (int) (xStarPos - xw / 1.5f) - mNotNowBtn.getMeasuredWidth(), (int) (yStarPos - yr / 1.5f),
                xEndPos, yEndPos);

        Object[] points = path.getPoints().toArray();

        List<View> animationObjs = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();

        // Five coins share one path; each gets its own index in the AnimatableImageView
        // constructor.
        int rangeCoins = 5;

        AnimatorSet mainAnim = new AnimatorSet();
        for (int x = 0; x < rangeCoins; x++)
        {
            AnimatableImageView animatableImageView = new AnimatableImageView(getContext(), x, points, 1f, 1f);
            animationObjs.add(animatableImageView);
            animatableImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            animatableImageView.setImageResource(imageId);
            mAnimationLayout.addView(animatableImageView, layoutParams);
            animators.add(animatableImageView.getAnimator());
        }

        // The claim sound plays as the coins are added, before the set starts.
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);

        mainAnim.playTogether(animators);
        mainAnim.addListener(new Animator.AnimatorListener()
        {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // withEndAction needs API 16, so older devices skip the shrink and close at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mRootView.animate().scaleX(0.0f).scaleY(0.0f).setDuration(500).withEndAction(new Runnable()
                    {
                        @Override public void run()
                        {
                            closeDialog();
                        }
                    }).start();
                }
                else
                {
                    closeDialog();
                }
            }
        });

        mainAnim.start();
    }

    /**
     * Called to close animated layout.
     */
    private void closeDialog()
    {
        // The host is told the bonus ended before dismissal. The dismiss is skipped entirely once
        // state has been saved.
        if (mCallback != null)
        {
            mCallback.endBonus();
        }

        if (!isStateSaved())
        {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The background image id comes from the initialize data's "daily_bonus_overlay_2"
        // graphic, passed through Client.removeFolders, and loads into mBackground.
        String bgId = Client.removeFolders(Initialize.get().getData().getGraphicById("daily_bonus_overlay_2"));
        ImageLoader.create(getContext()).getItemById(bgId, "bg").getImage(mBackground);

        // Arguments exist only when the dialog is created through showDailyBonusRewardsDialog.
        mBonusData = getArguments().getParcelable(KEY_DAILY_BONUS);

        if (getActivity() instanceof DailyBonusRewardsDialogCallback)
        {
            mCallback = (DailyBonusRewardsDialogCallback) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A translucent full-screen theme with a three-quarters black window background.
        // Cancelation is disabled both on the Dialog and on the fragment, so back presses and
        // outside taps do not close it.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        WindowsUtils.setupWindowImmersiveFlags(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.threeQuartersBlack)));
        dialog.setCancelable(false);
        setCancelable(false);
        // Inflated without a parent, then attached with explicit MATCH_PARENT params so the
        // content fills the window.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.daily_bonus_rewards_dialog, null, false);
        dialog.addContentView(mRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mAnimationLayout = (ViewGroup) mRootView.findViewById(R.id.animation_layout);
        mLightAnimation = mRootView.findViewById(R.id.daily_bonus_rewards_animation);

        mBackground = (ImageView) mRootView.findViewById(R.id.background_type_id);
        mNotNowBtn = mRootView.findViewById(R.id.not_now_btn);
        mSpinAgainBtn = mRootView.findViewById(R.id.spin_again_btn);

        mNotNowBtn.setOnClickListener(mOnClickListener);
        mSpinAgainBtn.setOnClickListener(mOnClickListener);

        mDailyBonusSpin = (TextView) mRootView.findViewById(R.id.daily_bonus_spin_bonus);
        mDailyReturnBonus = (TextView) mRootView.findViewById(R.id.daily_bonus_return_bonus);
        mDailyFriendBonus = (TextView) mRootView.findViewById(R.id.daily_bonus_friend_bonus);

        mPrizeTypeIcon = (ImageView) mRootView.findViewById(R.id.prize_type_icon);

        mDailyTotalBonus = (TextView) mRootView.findViewById(R.id.daily_bonus_final_total);

        // Pops the root in from scale 0, overshoots to 1.2, and settles at 1 over 1000 ms; its end
        // triggers mAnimatorListener.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.2f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.2f, 1f);
        ObjectAnimator showContentAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView,
                scaleX, scaleY);

        showContentAnimator.setDuration(1000).addListener(mAnimatorListener);
        showContentAnimator.start();

        return dialog;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            int id = v.getId();
            if (id == R.id.not_now_btn)
            {
                // Removing the handler stops a second tap from launching another coin flight while
                // the first plays.
                mNotNowBtn.setOnClickListener(null);
                animateBonus(R.drawable.hud_icon_fly_coins);
            }
            else if (id == R.id.spin_again_btn)
            {
                if (mCallback != null)
                {
                    mCallback.buySpinAgain();
                }
                // Dismisses only while the fragment is still attached and not already being
                // removed.
                if (!DailyBonusRewardsDialog.this.isDetached() && !DailyBonusRewardsDialog.this.isRemoving())
                {
                    DailyBonusRewardsDialog.this.dismiss();
                }
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The host gets endBonus before the default cancel handling runs.
        if (mCallback != null)
        {
            mCallback.endBonus();
        }

        super.onCancel(dialog);
    }

    /**
     * The host activity implements this interface to learn when the bonus flow ends or a paid
     * respin is requested.
     */
    public interface DailyBonusRewardsDialogCallback
    {
        void endBonus();
        void buySpinAgain();
    }
}
