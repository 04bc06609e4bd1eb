/*
 * Shows a full-screen, non-cancelable reward dialog for a mega bonus win. onCreateDialog inflates
 * the layout, picks an icon from the bonus type and pops the reward holders in, after which
 * mInputAnimatorListener reveals the amount, the lights and a bobbing prize background. Tapping
 * the claim button flies ten icon views along a curved path, and when they land goBack shrinks the
 * holders and dismisses, deferring the dismiss to onResume if the fragment cannot commit yet.
 * Dismissal or cancel runs claimPrize, which refreshes the host activity's token value and
 * notifies the optional Callback. Arguments must be set through the static factory before onCreate
 * reads them.
 */
package net.zalvotix.androidresub.megabonus.ui;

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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusType;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;

public class MegaBonusRewardsFragment extends DialogFragment {

    private static final String KEY_VALUE = "KEY_VALUE";
    private static final String KEY_ORDINAL = "KEY_ORDINAL";

    /**
     * Read into shouldDoUpdatedValues in onCreate; the factory always sets it to true.
     */
    private static final String SHOULD_DO_UPDATED_VALUES_PARAM = "SHOULD_DO_UPDATED_VALUES";
    public static final String TAG = "MegaBonusRewardsFragment";

    private Drawable mIcon;
    private View mValueHolder;
    private FrameLayout mAnimationHolder;
    private ViewGroup mRootView;
    private ViewFlipper mFlipper;
    private TextView mValue;
    private View mLights;
    private ImageView mPrizeBackground;
    private int valueCard;
    private int ordinalValue;
    private float mTopShift;
    private boolean shouldDoUpdatedValues;
    private Callback callback;
    /**
     * Set when the fly-out ends while the fragment cannot dismiss; onResume consumes it and
     * dismisses.
     */
    private boolean mDismissPending;

    /**
     * Host activity as a values updater, left null when the activity does not implement the
     * interface.
     */
    private IValuesUpdater mValuesUpdater;
    /**
     * Runs when the 1000 ms entrance pop-in ends, and returns early when isAvailable is false so
     * views are not touched after the fragment is detached or its state is saved.
     */
    private Animator.AnimatorListener mInputAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isAvailable()) {
                return;
            }
            mFlipper.setVisibility(View.VISIBLE);
            // The icon is scaled by its intrinsic height over half the text height; e.g. a 60 px
            // icon with text 80 px tall and 200 px wide gives newHeight 40, factor 1.5 and bounds
            // of 300 by 60.
            float newHeight = mValue.getMeasuredHeight() * 0.5f;
            float defaultChangeValue = mIcon.getIntrinsicHeight() / newHeight;
            mIcon.setBounds(0, 0, (int) (mValue.getMeasuredWidth() * defaultChangeValue),
                    (int) (newHeight * defaultChangeValue));

            mLights.setVisibility(View.VISIBLE);
            mValue.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);

            setRewardText();
            mPrizeBackground.setVisibility(View.VISIBLE);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{1f, 0.9f, 1f});
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{1f, 0.9f, 1f});
            // The prize background dips to 90% scale and down by mTopShift, then back, repeating
            // every second.
            PropertyValuesHolder pvhYT = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{0, mTopShift, 0});
            ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(mPrizeBackground, pvhX, pvhY, pvhYT);
            objAnimator.setDuration(1000).setRepeatCount(ValueAnimator.INFINITE);
            objAnimator.start();

            Sounds.getInstance(getContext()).tryPlaySound(R.raw.dailybonustokens);
        }
    };

    /**
     * Shared by the claim, next and back buttons: all play the click sound and the press
     * animation, but only claim starts the fly-out and disables itself so it cannot fire twice.
     */
    private View.OnClickListener mOnClickListener = view -> {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
        if (view.getId() == R.id.claim_prize_id) {
            animateBonus(R.drawable.hud_icon_fly_coins);
            view.setEnabled(false);
        }
        StWAnimationsUtils.animateButtonClick(view, null);
    };

    /**
     * Builds the dialog with its arguments; the caller still has to show it.
     */
    public static MegaBonusRewardsFragment showRewardsConfirmationWithAmountAndTypeFragment(final int amountWon, final int uidItemOrdinal) {

        MegaBonusRewardsFragment confirmationRewardsDialog = new MegaBonusRewardsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_VALUE, amountWon);
        arguments.putInt(KEY_ORDINAL, uidItemOrdinal);
        arguments.putBoolean(SHOULD_DO_UPDATED_VALUES_PARAM, true);
        confirmationRewardsDialog.setArguments(arguments);
        return confirmationRewardsDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Optional: without it claimPrize skips the token refresh.
        if (getActivity() instanceof IValuesUpdater) {
            mValuesUpdater = (IValuesUpdater) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog; within this class only the claim
        // flow dismisses it.
        setCancelable(false);
        Bundle arguments = getArguments();
        valueCard = arguments.getInt(KEY_VALUE);
        // Defaults to -1 when absent; the value indexes MegaBonusType.values() in onCreateDialog,
        // so it must be a valid ordinal of that enum.
        ordinalValue = arguments.getInt(KEY_ORDINAL, -1);
        shouldDoUpdatedValues = arguments.getBoolean(SHOULD_DO_UPDATED_VALUES_PARAM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Full-screen translucent window tinted with a dim color; the layout is inflated with no
        // parent and added as match-parent content.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        WindowsUtils.setupWindowImmersiveFlags(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.threeQuartersBlack)));
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_confirmation_rewards, null, false);
        dialog.addContentView(mRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mAnimationHolder = (FrameLayout) mRootView.findViewById(R.id.animation_holder);
        mValueHolder = mRootView.findViewById(R.id.amount_layout);
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.button_state_flipper);
        mPrizeBackground = (ImageView) mRootView.findViewById(R.id.background_type_id);
        mLights = mRootView.findViewById(R.id.lights);
        mValue = (TextView) mRootView.findViewById(R.id.text_reward_id);

        MegaBonusType type = MegaBonusType.values()[ordinalValue];
        switch (type) {
            case TOKENS:
                mIcon = getResources().getDrawable(R.drawable.hud_icon_fly_coins);
                break;
            case FREE_SPINS:
                mIcon = getResources().getDrawable(R.drawable.free_spins_icon);
                break;
            case GOLDCARD:
                mIcon = getResources().getDrawable(R.drawable.hud_icon_fly_scratcher_gold);
                break;
            case GREENCARD:
                mIcon = getResources().getDrawable(R.drawable.hud_icon_fly_scratcher_green);
                break;
        }

        // The bobbing distance is 10% of the coins background's intrinsic height, e.g. 20 px for a
        // 200 px drawable.
        mTopShift = getResources().getDrawable(R.drawable.coins_bg).getIntrinsicHeight() * 0.1f;
        // The lights background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable anim = (AnimationDrawable) mLights.getBackground();
        anim.start();

        mRootView.findViewById(R.id.claim_prize_id).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.next).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.back).setOnClickListener(mOnClickListener);

        // Both holders scale from 0 to 1.2 and settle at 1 together, an overshoot pop, and the
        // listener fires once both finish.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0f, 1.2f, 1f});
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0f, 1.2f, 1f});
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mAnimationHolder, pvhX, pvhY);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(mValueHolder, pvhX, pvhY);
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        mainAnimatorSet.playTogether(animator, animator2);
        mainAnimatorSet.setDuration(1000).addListener(mInputAnimatorListener);
        mainAnimatorSet.start();
        return dialog;
    }

    /**
     * Flies ten copies of the given drawable from inside the flipper to just above the window top
     * at the prize background's x, then hands off to goBack.
     */
    private void animateBonus(final int drawableResId) {
        AnimatorPath animatorPath = new AnimatorPath();

        int[] location = new int[2];
        mFlipper.getLocationInWindow(location);
        int startAddX = location[0];
        int startAddY = location[1];
        // The start point sits one third into the flipper from its top-left corner, in window
        // coordinates.
        int goX = startAddX + mFlipper.getMeasuredWidth() / 3;
        int goY = startAddY + mFlipper.getMeasuredHeight() / 3;

        Drawable mDrawable = getResources().getDrawable(drawableResId);

        mPrizeBackground.getLocationInWindow(location);
        int vectEndX = location[0];
        // The end y is negative, so the icons leave past the top edge by their own minimum height.
        int vectEndY = -mDrawable.getMinimumHeight();

        // The control-point y values sit one third and two thirds of the way up; e.g. goY 900 and
        // vectEndY -60 give 580 and 260, while with goX 400 and vectEndX 100 the shared x is 345
        // minus the flipper width.
        animatorPath.moveTo(goX, goY);
        // both control points share the same x, shifted left by the flipper width
        animatorPath.curveTo((int) (goX - ((goX - vectEndX) / 5.5f)) - mFlipper.getMeasuredWidth(), (int) (goY - ((goY - vectEndY) / 3f)),
                (int) (goX - ((goX - vectEndX) / 5.5f)) - mFlipper.getMeasuredWidth(), (int) (goY - ((goY - vectEndY) / 1.5f)), vectEndX, vectEndY);

        Object[] xmls = animatorPath.getPoints().toArray();

        // Each flying icon is 80% of the drawable's intrinsic size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (mDrawable.getIntrinsicWidth() * 0.8f), (int) (mDrawable.getIntrinsicHeight() * 0.8f));

        final List<View> viewsArray = new ArrayList<>();
        final List<Animator> animatorList = new ArrayList<>();
        AnimatorSet mainAnimator = new AnimatorSet();
        // Every icon gets its loop index and the same path points, starts fully transparent and is
        // inserted at child index 2 of the root; all ten animators run together.
        for (int i = 0; i < 10; i++) {
            AnimatableImageView view = new AnimatableImageView(getContext(), i, xmls, 1f, 1f);
            viewsArray.add(view);
            view.setAlpha(0f);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(drawableResId);
            mRootView.addView(view, 2, params);
            animatorList.add(view.getAnimator());
        }
        mainAnimator.playTogether(animatorList);
        // Once all icons finish they are removed from the root and both lists are cleared before
        // the closing animation starts.
        mainAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View coin : viewsArray) {
                    mRootView.removeView(coin);
                }
                animatorList.clear();
                viewsArray.clear();
                goBack();
            }
        });
        mainAnimator.start();
    }

    /**
     * True only while attached to a live activity and before state is saved; animation callbacks
     * check it before touching views.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    private void setRewardText() {
        // Grouped in the default locale, e.g. 12500 shows as "12,500" in an English locale.
        NumberFormat anotherLocal = NumberFormat.getIntegerInstance();
        String formattedBalance = anotherLocal.format(valueCard);
        mValue.setText(String.valueOf(formattedBalance));
        float oldY = mValue.getY();
        float oldHeight = mValue.getMeasuredHeight();
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(View.ROTATION_X, new float[]{90f, 0f});
        ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(mValue, pvh);
        textAnimator.setDuration(500);
        // The text is lifted by 20% of its height and slides back down over 500 ms while it flips
        // from 90 degrees around X to flat.
        mValue.setY(oldY - 0.2f * oldHeight);
        mValue.animate().translationYBy(0.2f * oldHeight).setDuration(500).start();
        textAnimator.start();
    }

    /**
     * Hides the reward details and shrinks both holders to zero over 500 ms.
     */
    private void goBack() {
        mLights.setVisibility(View.GONE);
        mPrizeBackground.setVisibility(View.GONE);
        mValue.setVisibility(View.GONE);
        mFlipper.setVisibility(View.GONE);

        // The end action holds the fragment only weakly. dismiss() is deferred to onResume while
        // paused or once state is saved, because committing after that throws.
        WeakReference<MegaBonusRewardsFragment> weakReference = new WeakReference<>(this);
        mAnimationHolder.animate().scaleX(0).scaleY(0).setDuration(500).withEndAction(() -> {
            final MegaBonusRewardsFragment dialogFragment = weakReference.get();
            if (dialogFragment != null && dialogFragment.isAdded() && dialogFragment.isResumed() && !dialogFragment.isStateSaved()) {
                dialogFragment.dismiss();
            } else if (dialogFragment != null) {
                dialogFragment.mDismissPending = true;
            }
        }).start();
        // Shrinks alongside the animation holder with no end action; only the other animation's
        // end triggers the dismiss.
        mValueHolder.animate().scaleX(0).scaleY(0).setDuration(500).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a dismiss that goBack could not perform; the flag is cleared first so it runs
        // once.
        if (mDismissPending) {
            mDismissPending = false;
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs the same claim as a dismiss.
        claimPrize();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The claim runs before the superclass handles the dismiss.
        claimPrize();
        super.onDismiss(dialog);
    }

    /**
     * Plays the claim sound, asks the host activity to refresh its token value when it implements
     * IValuesUpdater, then calls the completion callback if one was set.
     */
    private void claimPrize() {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);

        if (mValuesUpdater != null) {
            mValuesUpdater.updateTokensValue();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Replaces any earlier callback; passing null turns notification off.
     */
    public void setCompletitionCallback(final Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onComplete();
    }
}
