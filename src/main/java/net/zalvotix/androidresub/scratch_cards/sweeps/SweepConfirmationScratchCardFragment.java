/*
 * Shows the reward screen of a scratch card: the amount with an icon, pulsing backgrounds, looping
 * lights, and buttons to claim, play another card or go back. The enter animator from
 * onCreateAnimator carries mInputAnimatorListener, which reveals the button flipper, fills the
 * reward text and starts the endless pulse once the holder has animated in. Claiming sends cash
 * into the host's claim flow and other rewards through animateBonus, which flips the buttons to
 * their next state, while "next" fetches a new card in the background and hands it to the parent
 * fragment. The isFlipped and isPlayAgain flags decide whether back closes the screen and which
 * exit animator runs.
 */
package net.zalvotix.androidresub.scratch_cards.sweeps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.scratch_cards.GetScratchCardAsyncTask;
import net.zalvotix.androidresub.scratch_cards.IScratchCardListener;
import net.zalvotix.androidresub.scratch_cards.ScratchCardType;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.ui.widget.DropAnimationView;

/**
 * Built through newInstance, whose arguments carry the reward type, its amount and the scratch
 * card type; the host context must implement AnimationListener, IScratchCardListener and
 * IValuesUpdater.
 */
public class SweepConfirmationScratchCardFragment extends Fragment {
    /**
     * Reward types compared against typeCard; for entries and free spins the string itself is
     * appended to the amount in the reward text, as in "5 Entries".
     */
    public static final String TYPE_ENTRIES = "Entries";
    public static final String TYPE_TOKENS = "Tokens";
    public static final String TYPE_CASH = "Cash";
    public static final String TYPE_FREE_SPINS = "FreeSpins";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_VALUE_CARD = "KEY_VALUE_CARD";
    private static final String KEY_SCRATCH_TYPE = "KEY_SCRATCH_TYPE";
    public static final String TAG = "fragment_confirmation_scratch_card";
    private AutoResizeTextView mValue;
    private ViewFlipper mFlipper;
    private AnimationListener listener;
    private ImageView mPrizeBackground;
    private View mLights;
    private ViewGroup mRootView;
    /**
     * Read from the arguments in onViewCreated; the switches on it need it non-null by the time
     * the enter animation ends.
     */
    private String typeCard;
    /**
     * Set once the flipper has moved to its next child; it stops a second flip, and back only
     * closes the screen when it is true.
     */
    private boolean isFlipped;
    /**
     * True after "next" is pressed, false after a claim or when the fetch yields no card; it picks
     * the transition exit animator and keeps back from closing.
     */
    private boolean isPlayAgain;
    private FrameLayout mAnimationHolder;
    private int valueCard;
    private IScratchCardListener mScratchCardListener;
    private IValuesUpdater mValuesUpdater;
    private ImageView backgroundView;
    private DropAnimationView cashAnimationView;
    private GetScratchCardAsyncTask asyncTask;
    /**
     * Kept so onDestroyView can cancel the endlessly repeating pulse.
     */
    private AnimatorSet mPulseAnimator;

    /**
     * Attached to the enter animator, so it runs only after the holder has finished animating in
     * and the views have measured sizes.
     */
    private Animator.AnimatorListener mInputAnimatorListener = new AnimatorEndListener() {

        @Override
        public void onAnimationEnd(Animator animation) {
            // The fragment may have been detached or its state saved while the animation ran.
            if (!isAvailable()) {
                return;
            }
            mFlipper.setVisibility(View.VISIBLE);

            int drawResId;
            switch (typeCard) {
                case TYPE_CASH:
                    drawResId = R.drawable.hud_icon_fly_cash;
                    break;
                case TYPE_ENTRIES:
                    drawResId = R.drawable.hud_icon_fly_entries;
                    break;
                case TYPE_TOKENS:
                    drawResId = R.drawable.hud_icon_fly_coins;
                    break;
                case TYPE_FREE_SPINS:
                    drawResId = R.drawable.free_spins_icon;
                    break;
                default:
                    drawResId = 0;
                    break;
            }

            final Drawable d = getResources().getDrawable(drawResId);
            // The target icon height is half the text view's measured height; with a 100px view
            // and a 40px icon it is 50px, factor is 0.8, and the bounds become 0.8 times the view
            // width by 40px.
            final int defaultTextSize = mValue.getMeasuredHeight();
            float textSizeInPixels = defaultTextSize * 0.50f;
            float factor = d.getIntrinsicHeight() / textSizeInPixels;
            d.setBounds(0, 0, (int) (mValue.getMeasuredWidth() * factor), (int) (textSizeInPixels * factor));

            mLights.setVisibility(View.VISIBLE);
            mValue.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            setRewardText();
            // The pulse drop is 10% of the background drawable's intrinsic height, so a 400px
            // drawable moves 40px down at mid-cycle.
            int bS = selectImageBackground();
            float translationY = bS * 0.1F;
            mPrizeBackground.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);

            // Each 1750ms cycle shrinks to 90% while moving down by translationY, then returns; a
            // linear interpolator keeps the speed even, and the repeat never ends.
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1F, 0.9F, 1F);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1F, 0.9F, 1F);
            PropertyValuesHolder ypostion = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F, translationY, 0F);
            ObjectAnimator pratingStars = ObjectAnimator.ofPropertyValuesHolder(mPrizeBackground, scaleX, scaleY, ypostion);
            pratingStars.setDuration(1750).setRepeatCount(ValueAnimator.INFINITE);
            pratingStars.setInterpolator(new LinearInterpolator());

            // A second, identical animator drives the other background so both pulse in step.
            PropertyValuesHolder scaleX2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1F, 0.9F, 1F);
            PropertyValuesHolder scaleY2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1F, 0.9F, 1F);
            PropertyValuesHolder ypostion2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F, translationY, 0F);
            ObjectAnimator pratingStars2 = ObjectAnimator.ofPropertyValuesHolder(backgroundView, scaleX2, scaleY2, ypostion2);
            pratingStars2.setDuration(1750).setRepeatCount(ValueAnimator.INFINITE);
            pratingStars2.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            // Stored before start so onDestroyView can stop it.
            mPulseAnimator = animatorSet;
            animatorSet.playTogether(pratingStars, pratingStars2);
            animatorSet.start();

            Sounds.getInstance(getContext()).tryPlaySound(R.raw.dailybonustokens);
        }
    };

    /**
     * Sets the background image for the reward type and returns that drawable's intrinsic height,
     * which the caller uses to size the pulse movement.
     */
    private int selectImageBackground() {
        int imagere;
        switch (typeCard) {
            case TYPE_CASH:
                imagere = R.drawable.cash_bg;
                break;
            case TYPE_ENTRIES:
                imagere = R.drawable.entries_bg;
                break;
            case TYPE_TOKENS:
                imagere = R.drawable.coins_bg;
                break;
            case TYPE_FREE_SPINS:
                imagere = R.drawable.top;
                break;
            default:
                imagere = 0;
                break;
        }
        backgroundView.setImageResource(imagere);
        return getResources().getDrawable(imagere).getIntrinsicHeight();
    }

    /**
     * Runs when the back button's click animation ends; the screen closes only when the buttons
     * have flipped and no new card is pending, otherwise back does nothing.
     */
    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isAvailable() && isFlipped) {
                if (!isPlayAgain) {
                    goBack();
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button plays the click sound first; claim adds its own sound on top.
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
            // The user is used only when "next" falls to the default branch.
            final User me = Initialize.get().getUser();

            switch (v.getId()) {
                case R.id.claim_prize_id:
                    Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);
                    // A claim means the exit should use the end animator rather than the card
                    // transition.
                    isPlayAgain = false;
                    StWAnimationsUtils.animateButtonClick(v, null);
                    if (typeCard.equals(TYPE_CASH)) {
                        if (mValuesUpdater != null) {
                            // With a scratch card listener the host opens its own claim flow; the
                            // break leaves the switch before setEnabled, so the button stays
                            // enabled in that case.
                            if (mScratchCardListener != null) {
                                mScratchCardListener.openClaimPrize();
                                break;
                            } else {
                                // Without it, the buttons flip once and the values updater shows
                                // the claim dialog.
                                if (!isFlipped) {
                                    isFlipped = true;
                                    mFlipper.showNext();
                                }
                                mValuesUpdater.showClaimPrizeDialog();
                            }
                        }
                    } else if (typeCard.equals(TYPE_TOKENS)) {
                        // The second argument is the coin type passed to getDestinationView: 1 for
                        // tokens, 0 for entries, 2 for free spins.
                        animateBonus(R.drawable.hud_icon_fly_coins, 1);
                    } else if (typeCard.equals(TYPE_ENTRIES)) {
                        animateBonus(R.drawable.hud_icon_fly_entries, 0);
                    } else if (typeCard.equals(TYPE_FREE_SPINS)) {
                        animateBonus(R.drawable.free_spins_icon, 2);
                    } else if (typeCard.equals(TYPE_FREE_SPINS)) {
                        animateBonus(R.drawable.free_spins_icon, 2);
                    }
                    // Disabling the button stops repeated claims of the same prize.
                    v.setEnabled(false);
                    break;
                case R.id.next:
                    // Set before the fetch so the exit animator becomes the card transition.
                    isPlayAgain = true;
                    StWAnimationsUtils.animateButtonClick(v, null);
                    // The scratch card type must be present in the arguments, since the switch
                    // below needs it non-null.
                    ScratchCardType scratchCardType = (ScratchCardType) getArguments().getSerializable(KEY_SCRATCH_TYPE);
                    // BONUS, REGULAR and SWEEP fetch a new card through the async task; any other
                    // type asks the parent to scratch again for the current user.
                    switch (scratchCardType) {
                        case BONUS:
                        case REGULAR:
                        case SWEEP:
                            Activity activity = getActivity();
                            if (activity != null) {
                                final Context context = activity;
                                // The task is kept so onDestroyView can cancel it before its
                                // callback reaches a destroyed view.
                                asyncTask = new GetScratchCardAsyncTask(context,
                                        DataModule.provideRepo().userId(),
                                        scratchCardType, new GetScratchCardAsyncTask.Listener() {
                                    @Override
                                    public void onPostExecute(GetScratchCardAsyncTask.Result result) {
                                        // An error shows a dialog only while the fragment is still
                                        // available; the result is still inspected afterwards.
                                        if (result.error != null && isAvailable()) {
                                            new AlertDialog.Builder(context)
                                                    .setTitle(R.string.more_space_needed)
                                                    .setMessage(R.string.there_isnt_enough_room_on_you)
                                                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    }).show();
                                        }
                                        RequestScratchCardResponseEntity card = result.result;
                                        // A card counts as received only with an id above zero;
                                        // the parent, which must be a
                                        // SweepScratchCardMainFragment, then shows it.
                                        if (card != null && card.getId() > 0) {
                                            SweepScratchCardMainFragment parentFragment = (SweepScratchCardMainFragment) getParentFragment();
                                            if (parentFragment != null && parentFragment.isAvailable()) {
                                                parentFragment.showScratchCard(scratchCardType, card);
                                            }
                                        } else {
                                            // With no new card the replay is abandoned, so back
                                            // can close the screen again.
                                            isPlayAgain = false;
                                        }
                                    }
                                });
                                asyncTask.execute();
                            }
                            break;
                        default:
                            SweepScratchCardMainFragment parentFragment = (SweepScratchCardMainFragment) getParentFragment();
                            if (parentFragment != null && parentFragment.isAvailable()) {
                                parentFragment.scratchAgain(me);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * The value is the reward amount shown on the card, and the scratch card type decides how
     * "next" gets another card.
     */
    public static SweepConfirmationScratchCardFragment newInstance(String type, int value, ScratchCardType scratchCardType) {
        SweepConfirmationScratchCardFragment f = new SweepConfirmationScratchCardFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putInt(KEY_VALUE_CARD, value);
        args.putSerializable(KEY_SCRATCH_TYPE, scratchCardType);
        f.setArguments(args);
        return f;
    }

    /**
     * isStateSaved is checked as well, because fragment transactions and dialogs are not allowed
     * after onSaveInstanceState.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    public interface AnimationListener {
        View getDestinationView(int coinType);

        void onCoinBound(int coinType);
    }

    /**
     * The cast of each interface fails with ClassCastException when the context does not implement
     * it; the exception is rethrown with a message naming all three.
     */
    private void attachListener (Context context) {
        try {
            listener = (AnimationListener) context;
            mScratchCardListener = (IScratchCardListener) context;
            mValuesUpdater = (IValuesUpdater) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + AnimationListener.class.getSimpleName()
                    + ", IScratchCardListener, IValuesUpdater");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later callbacks find null; the null checks in the claim branch rely on this.
        listener = null;
        mScratchCardListener = null;
        mValuesUpdater = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_confirmation_scratch_card, null, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up first because the lights animation started below needs mLights.
        initControls();
        Bundle getArgs = getArguments();
        if (getArgs != null) {
            typeCard = getArgs.getString(KEY_TYPE);
            valueCard = getArgs.getInt(KEY_VALUE_CARD);
            ((AnimationDrawable) mLights.getBackground()).start();
            // The falling cash animation runs only for cash rewards.
            if (TYPE_CASH.equals(typeCard)) {
                cashAnimationView.startAnimation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (asyncTask != null && !asyncTask.isCancelled()) {
            // Cancelling an AsyncTask means its onPostExecute is not called, so no card is handed
            // to a parent after the view is gone.
            asyncTask.cancel(true);
        }
        if (mPulseAnimator != null) {
            // The pulse repeats forever, so it must be stopped explicitly along with the view.
            mPulseAnimator.cancel();
            mPulseAnimator = null;
        }
        super.onDestroyView();
    }

    /**
     * Entering uses the holder's enter animator with the reveal listener; leaving uses the card
     * transition when another card follows, or the end animator otherwise.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            Animator createEnterAnimator = AnimationUtil.createEnterAnimator(mAnimationHolder);
            createEnterAnimator.addListener(mInputAnimatorListener);
            return createEnterAnimator;
        }
        if (isPlayAgain) {
            return AnimationUtil.createTransitionAnimator(mRootView);
        }
        return AnimationUtil.createEndAnimator(mRootView);
    }

    private void initControls() {
        mAnimationHolder = (FrameLayout) mRootView.findViewById(R.id.animation_holder);
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.button_state_flipper);
        mPrizeBackground = (ImageView) mRootView.findViewById(R.id.sunrise_id);
        backgroundView = mRootView.findViewById(R.id.background_id);
        mLights = mRootView.findViewById(R.id.lights);
        mValue = (AutoResizeTextView) mRootView.findViewById(R.id.text_reward_id);
        mRootView.findViewById(R.id.claim_prize_id).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.next).setOnClickListener(mOnClickListener);
        // Back only plays its click animation here; mAnimatorListener decides afterwards whether
        // to close.
        mRootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StWAnimationsUtils.animateButtonClick(v, mAnimatorListener);
            }
        });
        cashAnimationView = (DropAnimationView) mRootView.findViewById(R.id.drop_animation_view);
        // Five cash images are handed to the drop view for the falling cash effect.
        cashAnimationView.setDrawables(R.drawable.cash_21, R.drawable.cash_22, R.drawable.cash_23, R.drawable.cash_24, R.drawable.cash_25);
    }

    /**
     * Starts at one third into the flipper and ends one third across the destination view and half
     * its height above its top. The curve's control points lie one third and two thirds along,
     * shifted left by the flipper width: start (300,600), end (60,100) and width 200 give (20,433)
     * and (-60,266).
     */
    private void animateBonus(int bonsTypeDrawable, final int bonusType) {
        AnimatorPath path = new AnimatorPath();
        final int[] gettingLocations = {0, 0};
        mFlipper.getLocationInWindow(gettingLocations);
        int startX = gettingLocations[0] + mFlipper.getMeasuredWidth() / 3;
        int startY = gettingLocations[1] + mFlipper.getMeasuredHeight() / 3;
        // The destination view comes from the host activity, which is set while the fragment is
        // attached.
        final View view = listener.getDestinationView(bonusType);
        view.getLocationInWindow(gettingLocations);
        final int finalX = gettingLocations[0] + (int) (view.getMeasuredWidth() / 3f);
        final int finalY = gettingLocations[1] - (int) (view.getMeasuredHeight() * 0.5f);

        path.moveTo(startX, startY);
        path.curveTo((int) (startX - (startX - finalX) / 3f) - mFlipper.getMeasuredWidth(), (int) (startY - (startY - finalY) / 3f), (int) (startX - (startX - finalX) / 1.5f) - mFlipper.getMeasuredWidth(), (int) (startY - (startY - finalY) / 1.5f), finalX, finalY);
        path.getPoints().toArray();
        Drawable d = getResources().getDrawable(bonsTypeDrawable);
        // The icon is scaled to 80% of its intrinsic size, so a 100 by 60 drawable gives 80 by 48.
        final int scaleX = (int) (d.getIntrinsicWidth() * 0.8f);
        final int scaleY = (int) (d.getIntrinsicHeight() * 0.8f);
        new FrameLayout.LayoutParams(scaleX, scaleY);
        final List<View> viewsArray = new ArrayList<>();
        final List<Animator> animatorList = new ArrayList<>();
        // No icon animators are added, so the set ends right away and only flips the buttons
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        // At the end it removes any added views and clears both lists, then either opens the
        // host's cash claim or flips the buttons once.
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAvailable()) {
                    for (View iv : viewsArray) {
                        mRootView.removeView(iv);
                    }

                    animatorList.clear();
                    viewsArray.clear();

                    // Cash with a scratch card listener returns before the flip, leaving the
                    // buttons in their first state.
                    if (typeCard.equalsIgnoreCase(TYPE_CASH) && mScratchCardListener != null) {
                        mScratchCardListener.openClaimPrize();
                        return;
                    }

                    if (!isFlipped) {
                        isFlipped = true;
                        mFlipper.showNext();
                    }
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Called from the reveal listener after layout, so the measured height used for the slide-in
     * is known.
     */
    private void setRewardText() {
        // Cash shows a dollar amount in a narrower box with a smaller text size;
        // other rewards show the amount followed by the reward type
        if (typeCard.equalsIgnoreCase(TYPE_CASH)) {
            // The integer format groups digits by the default locale, so 1500 shows as " $1,500 "
            // in an English locale.
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            final String text = numberFormat.format(valueCard);
            mValue.setText(" $" + text + " ");

            // The text fills its parent, centred, with its width set to 60% through the percent
            // layout info that PercentFrameLayout reads.
            PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            PercentLayoutInfo layoutInfo = params.getPercentLayoutInfo();
            layoutInfo.widthPercent = 0.6f;
            mValue.setLayoutParams(params);

            // The current text size is divided by 1.5, so 48px becomes 32px.
            float size = (float) (mValue.getTextSize() / 1.5);
            mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mValue.resetTextSize();
            mValue.invalidate();
        } else {
            int val = valueCard;
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            // Values of 10000 or more show in thousands with a K: 25000 shows as 25K, 19999 as
            // 19K, and 9999 stays 9,999.
            String suffix = "";
            if (val >= 10000) {
                val = val / 1000;
                suffix = "K";
            }
            String text = numberFormat.format(val) + suffix;
            String value;
            // Tokens use the coins string resource with the amount filled in; other types append
            // their type name.
            if (TYPE_TOKENS.equals(typeCard)) {
                value = String.format(getString(R.string.coins), text);
            } else {
                value = text + " " + typeCard;
            }
            mValue.setText(value);
            mValue.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The text is lifted by 20% of its height and slides back down over 500ms while rotating
        // from 90 to 0 degrees about X, so a 100px view starts 20px higher.
        float movingY = mValue.getY();
        float valueHeight = mValue.getMeasuredHeight();
        PropertyValuesHolder pvhRX = PropertyValuesHolder.ofFloat(View.ROTATION_X, 90, 0);
        ObjectAnimator obyAnimation = ObjectAnimator.ofPropertyValuesHolder(mValue, pvhRX);
        obyAnimation.setDuration(500);
        mValue.setY(movingY - (valueHeight * 0.2f));
        mValue.animate().translationYBy(valueHeight * 0.2f).setDuration(500).start();
        obyAnimation.start();
    }

    /**
     * Hides the reward views, shrinks the holder to nothing over 500ms and then presses back on
     * the activity if it is still attached.
     */
    private void goBack() {
        mLights.setVisibility(View.GONE);
        mPrizeBackground.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        mValue.setVisibility(View.GONE);
        if (mFlipper != null) {
            mFlipper.setVisibility(View.GONE);
        }
        mAnimationHolder.animate().scaleX(0F).scaleY(0F).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }).start();
    }
}
