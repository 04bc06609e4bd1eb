/*
 * Shows the prize revealed by a scratch card and handles claiming it or playing again. Type, value
 * and scratch type come from the arguments that newInstance writes. When the enter animator ends,
 * the reward icon and text are set and two looping light animations start. Claiming hands a cash
 * prize to the host's IScratchCardListener; for other prizes it flies ten icons to a view supplied
 * by the host's AnimationListener and then flips the button flipper. "Next" sets isPlayAgain,
 * which picks the exit animator, and either requests a new card or asks the parent fragment to
 * scratch again. The hosting context must implement all three host interfaces.
 */
package net.zalvotix.androidresub.scratch_cards;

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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentFrameLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.ui.widget.DropAnimationView;

public class ConfirmationScratchCardFragment extends Fragment {
    public static final String TAG = "fragment_confirmation_scratch_card";
    /**
     * These are the type strings passed to newInstance and matched against typeCard in the
     * switches below; no other value selects an icon or a background.
     */
    public static final String TYPE_TOKENS = "Tokens";
    public static final String TYPE_CASH = "Cash";
    public static final String TYPE_ENTRIES = "Entries";
    public static final String TYPE_FREE_SPINS = "FreeSpins";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_VALUE_CARD = "KEY_VALUE_CARD";
    private static final String KEY_SCRATCH_TYPE = "KEY_SCRATCH_TYPE";
    /**
     * Set once the flipper has shown its next child. Together with isPlayAgain, it decides whether
     * the end of a button-press animation leads to goBack.
     */
    private boolean isFlipped;
    /**
     * Set by the "next" button and cleared again when no new card arrives. It also makes
     * onCreateAnimator choose the transition animator instead of the end animator.
     */
    private boolean isPlayAgain;
    private String typeCard;
    private int valueCard;
    private ViewGroup mRootView;
    private ViewFlipper mFlipper;
    private FrameLayout mAnimationHolder;
    /**
     * The host activity, cast in attachListener and cleared in onDetach.
     */
    private AnimationListener listener;
    private GetScratchCardAsyncTask asyncTask;
    private IValuesUpdater mValuesUpdater;
    private AutoResizeTextView mValue;
    private View mLights;
    private ImageView mPrizeBackground;
    private ImageView backgroundView;
    private IScratchCardListener mScratchCardListener;
    private DropAnimationView cashAnimationView;
    /**
     * Kept so onDestroyView can stop the light loop, which otherwise repeats forever.
     */
    private AnimatorSet mLightsAnimatorSet;

    /**
     * Runs when the enter animator created in onCreateAnimator finishes, so the views are laid out
     * and their measured sizes can be used.
     */
    private Animator.AnimatorListener mInputAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isAvailable()) {
                return;
            }
            mFlipper.setVisibility(View.VISIBLE);
            // resId stays 0 when typeCard matches none of the four types.
            int resId = 0;

            switch (typeCard) {
                case TYPE_CASH:
                    resId = R.drawable.hud_icon_fly_cash;
                    break;
                case TYPE_TOKENS:
                    resId = R.drawable.hud_icon_fly_coins;
                    break;
                case TYPE_ENTRIES:
                    resId = R.drawable.hud_icon_fly_entries;
                    break;
                case TYPE_FREE_SPINS:
                    resId = R.drawable.free_spins_icon;
                    break;
            }
            Drawable drawable = getResources().getDrawable(resId);

            // The multiplier is the icon's intrinsic height over half the measured text height.
            // For example, text 80px tall gives textHeight 40, and an icon 60px tall gives
            // multiplier 1.5, so the bounds height is 40 × 1.5 = 60.
            float textHeight = mValue.getMeasuredHeight() * 0.5f;
            float multiplier = drawable.getIntrinsicHeight() / textHeight;

            drawable.setBounds(0, 0,
                    (int) (mValue.getMeasuredWidth() * multiplier),
                    (int) (textHeight * multiplier));

            mLights.setVisibility(View.VISIBLE);

            mValue.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Besides setting the text, this starts the flip-in animation of the reward text.
            setRewardText();

            // selectImageBackground also sets backgroundView's image. A 10% share of that image's
            // intrinsic height becomes the downward drift, for example 400px gives 40px.
            float lightBackgroundMoving = selectImageBackground() * .1f;

            mPrizeBackground.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);


            // Each 1750ms linear cycle scales from 1 to 0.9 and back while moving down by the
            // drift and back up. The cycle repeats until onDestroyView cancels it.
            PropertyValuesHolder one = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0.9f, 1);
            PropertyValuesHolder two = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0.9f, 1);
            PropertyValuesHolder three = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, lightBackgroundMoving, 0);

            ObjectAnimator prizeLightAnimator = ObjectAnimator.ofPropertyValuesHolder(mPrizeBackground, one, two, three);
            prizeLightAnimator.setDuration(1750).setRepeatCount(ValueAnimator.INFINITE);
            prizeLightAnimator.setInterpolator(new LinearInterpolator());


            // The same values drive backgroundView, so both layers pulse in step.
            PropertyValuesHolder offset1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0.9f, 1);
            PropertyValuesHolder offset2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0.9f, 1);
            PropertyValuesHolder offset3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, lightBackgroundMoving, 0);

            ObjectAnimator backgroundLightAnimator = ObjectAnimator.ofPropertyValuesHolder(backgroundView, offset1, offset2, offset3);
            backgroundLightAnimator.setDuration(1750).setRepeatCount(ValueAnimator.INFINITE);
            backgroundLightAnimator.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(prizeLightAnimator, backgroundLightAnimator);
            animatorSet.start();
            mLightsAnimatorSet = animatorSet;

            Sounds.getInstance(getContext()).tryPlaySound(R.raw.dailybonustokens);
        }
    };

    /**
     * Attached to every button-press animation. The fragment leaves only after a claim has flipped
     * the buttons and "next" has not been chosen.
     */
    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isAvailable()) {
                return;
            }
            if (isFlipped && !isPlayAgain) {
                goBack();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
            // The user is only used by the non-request branch of "next".
            User user = Initialize.get().getUser();
            switch (v.getId()) {
                // Back does nothing here. Its press animation still runs below, and its end can
                // call goBack once the flipper has been flipped.
                case R.id.back:
                    break;
                case R.id.claim_prize_id:
                    Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);
                    // For cash, when both host interfaces are present, the prize is handed to
                    // mScratchCardListener and the method returns early. In that case the button
                    // stays enabled and no press animation runs. Only a missing listener leads to
                    // the flip and the claim dialog.
                    if (typeCard.equals(TYPE_CASH)) {
                        if (mValuesUpdater != null) {
                            if (typeCard.equalsIgnoreCase(TYPE_CASH) && mScratchCardListener != null) {
                                mScratchCardListener.openClaimPrize();
                                return;
                            }
                            if (!isFlipped) {
                                isFlipped = true;
                                mFlipper.showNext();
                            }
                            mValuesUpdater.showClaimPrizeDialog();
                        }
                    } else if (typeCard.equals(TYPE_TOKENS)) {
                        // The second argument is the bonus type: 1 for tokens, 0 for entries, 2
                        // for free spins. It is passed to the host's getDestinationView and
                        // onCoinBound.
                        animateBonus(R.drawable.hud_icon_fly_coins, 1);
                        if (mValuesUpdater != null) {
                            mValuesUpdater.updateTokensValue();
                        }
                    } else if (typeCard.equals(TYPE_ENTRIES)) {
                        animateBonus(R.drawable.hud_icon_fly_entries, 0);
                        if (mValuesUpdater != null) {
                            mValuesUpdater.updateEntriesValue();
                        }
                    } else if (typeCard.equals(TYPE_FREE_SPINS)) {
                        animateBonus(R.drawable.free_spins_icon, 2);
                        if (mValuesUpdater != null) {
                            mValuesUpdater.updateEntriesValue();
                        }
                    }
                    // Disabling the button stops a second claim of the same prize from this view.
                    v.setEnabled(false);
                    break;
                case R.id.next:
                    // Set before the request starts, so any exit that happens meanwhile uses the
                    // transition animator.
                    isPlayAgain = true;
                    ScratchCardType scratchCardType = (ScratchCardType) getArguments().getSerializable(KEY_SCRATCH_TYPE);
                    switch (scratchCardType) {
                        case REGULAR:
                        case BONUS:
                            Context context = getActivity();
                            if (context != null) {
                                // Kept in a field so onDestroyView can cancel the request.
                                asyncTask =
                                        new GetScratchCardAsyncTask(context, DataModule.provideRepo().userId(), scratchCardType, new GetScratchCardAsyncTask.Listener() {
                                            @Override
                                            public void onPostExecute(GetScratchCardAsyncTask.Result result) {
                                                // The dialog is shown only while the fragment is
                                                // available. Processing still continues below, so a
                                                // result is checked even after an error.
                                                if (result.error != null && isAvailable()) {
                                                    (new AlertDialog.Builder(context))
                                                            .setTitle(R.string.more_space_needed)
                                                            .setMessage(R.string.there_isnt_enough_room_on_you)
                                                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .show();
                                                }
                                                RequestScratchCardResponseEntity requestScratchCardResponseEntity = result.result;
                                                // A new card is shown only for a response with a
                                                // positive id. Otherwise the play-again flag is
                                                // cleared, so later button animations may again lead
                                                // to goBack and the end animator.
                                                if (requestScratchCardResponseEntity != null && requestScratchCardResponseEntity.getId() > 0) {
                                                    ScratchCardMainFragment fragment = (ScratchCardMainFragment) getParentFragment();
                                                    // The parent is used only while it is attached and
                                                    // its state is not yet saved.
                                                    if (fragment != null && fragment.isAvailable() && !fragment.isStateSaved()) {
                                                        fragment.showScratchCard(scratchCardType, requestScratchCardResponseEntity);
                                                    }
                                                } else {
                                                    isPlayAgain = false;
                                                }
                                            }
                                        });
                                asyncTask.execute();
                            }
                            break;
                        default:
                            // Scratch types other than REGULAR and BONUS make no request; the
                            // parent scratches again directly with the current user.
                            ScratchCardMainFragment fragment = (ScratchCardMainFragment) getParentFragment();
                            if (fragment != null && fragment.isAvailable()) {
                                fragment.scratchAgain(user);
                            }
                    }
                    break;
            }
            // This runs for back and next as well as for non-cash claims. The animation's end
            // listener decides whether to call goBack.
            StWAnimationsUtils.animateButtonClick(v, mAnimatorListener);
        }
    };

    /**
     * The values go into the arguments Bundle, so they are read again in onViewCreated, including
     * after the fragment is recreated.
     */
    public static ConfirmationScratchCardFragment newInstance(String type, int valueCard, ScratchCardType scratchCardType) {
        ConfirmationScratchCardFragment fragment = new ConfirmationScratchCardFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putInt(KEY_VALUE_CARD, valueCard);
        args.putSerializable(KEY_SCRATCH_TYPE, scratchCardType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checked by callbacks that fire after animations or async work, because they can arrive after
     * the activity is gone or its state is saved.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    /**
     * The context must implement all three interfaces. Any failed cast rethrows a
     * ClassCastException that names all three.
     */
    private void attachListener(Context context) {
        try {
            listener = (AnimationListener) context;
            mScratchCardListener = (IScratchCardListener) context;
            mValuesUpdater = (IValuesUpdater) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + AnimationListener.class.getSimpleName()
                    + ", IScratchCardListener, IValuesUpdater");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host references are dropped on detach so the fragment holds no link to an old
        // activity.
        listener = null;
        mScratchCardListener = null;
        mValuesUpdater = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here; the framework adds
        // the returned view.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_confirmation_scratch_card, null, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This must run first, because the steps below use mLights and cashAnimationView.
        initControls();

        Bundle args = getArguments();
        if (args != null) {
            typeCard = args.getString(KEY_TYPE);
            valueCard = args.getInt(KEY_VALUE_CARD);
            ((AnimationDrawable) mLights.getBackground()).start();
            // The literal matches TYPE_CASH, so only cash cards start the falling cash drops.
            if ("Cash".equals(typeCard)) {
                cashAnimationView.startAnimation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both the outstanding card request and the infinite light loop are stopped before the
        // views are torn down.
        if(asyncTask != null && !asyncTask.isCancelled()){
            asyncTask.cancel(true);
        }
        if (mLightsAnimatorSet != null) {
            mLightsAnimatorSet.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering uses the holder's animation, and its end triggers the reward setup. Exiting is
        // chosen by isPlayAgain.
        Animator animator;
        if (enter) {
            animator = AnimationUtil.createEnterAnimator(mAnimationHolder);
            animator.addListener(mInputAnimatorListener);
        } else {
            if (isPlayAgain) {
                animator = AnimationUtil.createTransitionAnimator(mRootView);
            } else {
                animator = AnimationUtil.createEndAnimator(mRootView);
            }
        }
        return animator;
    }

    /**
     * All three buttons share mOnClickListener, which tells them apart by id. The drop view gets
     * five cash frames.
     */
    private void initControls() {
        mAnimationHolder = (FrameLayout) mRootView.findViewById(R.id.animation_holder);
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.button_state_flipper);
        mPrizeBackground = (ImageView) mRootView.findViewById(R.id.sunrise_id);
        backgroundView = (ImageView) mRootView.findViewById(R.id.background_id);
        mLights = mRootView.findViewById(R.id.lights);
        mValue = (AutoResizeTextView) mRootView.findViewById(R.id.text_reward_id);

        mRootView.findViewById(R.id.claim_prize_id).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.next).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.back).setOnClickListener(mOnClickListener);

        cashAnimationView = (DropAnimationView) mRootView.findViewById(R.id.drop_animation_view);
        cashAnimationView.setDrawables(R.drawable.cash_21,
                R.drawable.cash_22,
                R.drawable.cash_23,
                R.drawable.cash_24,
                R.drawable.cash_25);
    }

    /**
     * A curved path is built from the flipper to the host's destination view for bonusType, and
     * ten icons are animated along its points.
     */
    private void animateBonus(int drawerId, final int bonusType) {
        final AnimatorPath path = new AnimatorPath();
        int[] values = new int[2];
        mFlipper.getLocationInWindow(values);

        // The start point is one third of the way into the flipper, measured from its top-left
        // corner in the window.
        int fromX = values[0] + (mFlipper.getMeasuredWidth() / 3);
        int fromY = values[1] + (mFlipper.getMeasuredHeight() / 3);

        View destinationView = listener.getDestinationView(bonusType);

        destinationView.getLocationInWindow(values);

        // The end point is one third across the destination view and half its height above its top
        // edge.
        int endX = values[0] + (int) (destinationView.getMeasuredWidth() / 3f);
        int endY = values[1] - (int) (destinationView.getMeasuredHeight() * 0.5f);

        path.moveTo(fromX, fromY);

        // The control points sit one third and two thirds of the way along, then move left by the
        // flipper width. For example, fromX 300, endX 0 and width 150 give 200 − 150 = 50 and 100
        // − 150 = −50, which bends the curve left.
        int coordX1 = (int) (fromX - ((float) (fromX - endX)) / 3);
        int coordY1 = (int) (fromY - (float) (fromY - endY) / 3);

        int coordX2 = (int) (fromX - ((float) (fromX - endX)) / 1.5f);
        int coordY2 = (int) (fromY - (float) (fromY - endY) / 1.5f);

        coordX1 -= mFlipper.getMeasuredWidth();
        coordX2 -= mFlipper.getMeasuredWidth();

        path.curveTo(coordX1, coordY1, coordX2, coordY2, endX, endY);

        Object[] points = path.getPoints().toArray();
        Drawable drawable = getResources().getDrawable(drawerId);

        // Each flying icon is 80% of the drawable's intrinsic size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (drawable.getIntrinsicWidth() * 0.8f),
                (int) (drawable.getIntrinsicHeight() * 0.8f)
        );

        final List<View> viewsArray = new ArrayList<View>();
        final List<Animator> animatorList = new ArrayList<Animator>();
        AnimatorSet animatorSet = new AnimatorSet();

        // Ten views each get their own animator, and all of them are played together. Each view's
        // end calls onCoinBound while the fragment is available, so the host can get up to ten
        // calls per claim.
        for (int i = 0; i < 10; i++) {
            AnimatableImageView animatableImageView = new AnimatableImageView(getContext(), i, points, 1, 0.1f);
            viewsArray.add(animatableImageView);
            animatableImageView.setAlpha(0f);
            animatableImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            animatableImageView.setImageResource(drawerId);
            // The view is inserted at index 2 and then brought to the front, so it draws above the
            // other children.
            mRootView.addView(animatableImageView, 2, params);
            animatableImageView.bringToFront();
            animatorList.add(animatableImageView.getAnimator());
            animatableImageView.getAnimator().addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAvailable()) {
                        listener.onCoinBound(bonusType);
                    }
                }
            });
        }

        animatorSet.playTogether(animatorList);
        // When every icon has finished, the temporary views are removed. Then the prize is handed
        // off for cash, or the flipper shows its next child once.
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAvailable()) {
                    for (View view : viewsArray) {
                        mRootView.removeView(view);
                    }
                    animatorList.clear();
                    viewsArray.clear();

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
     * Besides returning the background's intrinsic height for the light drift, this sets
     * backgroundView's image.
     */
    private int selectImageBackground() {
        int resId = 0;

        switch (typeCard) {
            case TYPE_CASH:
                resId = R.drawable.cash_bg;
                break;
            case TYPE_TOKENS:
                resId = R.drawable.coins_bg;
                break;
            case TYPE_ENTRIES:
                resId = R.drawable.entries_bg;
                break;
            case TYPE_FREE_SPINS:
                resId = R.drawable.top;
                break;
        }
        backgroundView.setImageResource(resId);

        return getResources().getDrawable(resId).getIntrinsicHeight();
    }

    private void setRewardText() {
        // The integer formatter groups digits for the default locale, for example 12500 becomes
        // "12,500" in US English.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();

        String resultText = numberFormat.format(valueCard);

        // Cash shows " $" plus the amount and is centred at 60% width. Its text size is divided by
        // 1.5, for example 48px becomes 32px, before resetTextSize.
        if (typeCard.equalsIgnoreCase(TYPE_CASH)) {
            mValue.setText(" $" + resultText + " ");
            PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.getPercentLayoutInfo().widthPercent = .6f;

            mValue.setLayoutParams(params);
            float newTextSize = (float) (mValue.getTextSize() / 1.5);
            mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            mValue.resetTextSize();
            mValue.invalidate();
        } else {
            String message;

            if (TYPE_TOKENS.equals(typeCard)) {
                // Tokens use the formatted string resource. Other types append the raw type
                // string, for example "5 Entries" or "3 FreeSpins".
                message = String.format(getString(R.string.coins), resultText);
            } else {
                message = resultText + " " + typeCard;
            }
            mValue.setText(message);
            mValue.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The text flips in from 90° to 0° on the X axis over 500ms. At the same time it slides
        // back down to its place from a spot 20% of its height higher. For example, a height of
        // 100 starts it 20px up and moves it 20px down.
        float currentY = mValue.getY();
        float animationOffset = mValue.getMeasuredHeight();

        PropertyValuesHolder rotateX = PropertyValuesHolder.ofFloat(View.ROTATION_X, 90, 0);
        ObjectAnimator reward = ObjectAnimator.ofPropertyValuesHolder(mValue, rotateX);

        reward.setDuration(500);

        mValue.setY(currentY - animationOffset * .2f);

        mValue.animate().translationYBy(animationOffset * .2f).setDuration(500).start();

        reward.start();
    }

    /**
     * All reward views are hidden, the holder shrinks to zero over 500ms, and then back navigation
     * runs if an activity is still attached.
     */
    private void goBack() {
        mLights.setVisibility(View.GONE);
        mPrizeBackground.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        mValue.setVisibility(View.GONE);
        if (mFlipper != null) {
            mFlipper.setVisibility(View.GONE);
        }

        mAnimationHolder.animate().scaleX(0).scaleY(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }).start();
    }

    /**
     * The host supplies the target view for each bonus type and is told as each flying icon
     * finishes.
     */
    public static interface AnimationListener {
        View getDestinationView(int bonusType);

        void onCoinBound(int bonusType);
    }
}
