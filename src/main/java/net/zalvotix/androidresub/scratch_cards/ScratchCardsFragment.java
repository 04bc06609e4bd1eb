/*
 * Runs one scratch-card round on a grid of six ScratchView cells, filled from the response entity
 * and card type passed in the arguments. Touches on the root or the grid are routed to the first
 * cell that accepts them, and each cell reports back through a callback once it counts as
 * scratched. When the third cell matching the entity's winning element is scratched, every other
 * cell is forced open and pulsed, and a finish task runs with the entity id. On completion, the
 * host activity's IScratchCardListener gets the new scratch total and the parent fragment is asked
 * to show the reward and the next card type.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.apis.ScratchCardElement;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

import org.joda.time.LocalDateTime;

/**
 * Create it through showScratchCardFragment, because onViewCreated builds the board only when the
 * arguments bundle is present.
 */
public class ScratchCardsFragment extends Fragment {

    public static final String TAG = "ScratchCardsDialog";
    /**
     * Bundle keys written by showScratchCardFragment and read back in onViewCreated.
     */
    private static final String KEY_SCRATCH_CARD_INFO = "KEY_SCRATCH_CARD_INFO";
    private static final String KEY_TYPE_ID = "KEY_TYPE_ID";

    private View mBaseView, mRootView;

    /**
     * Slot index is the grid child's numeric tag minus one, so tag "1" lands in slot 0;
     * initScratchBoard fills slot i from element i, so at most six elements fit.
     */
    private ScratchView[] mScratchViews = new ScratchView[6];

    private RequestScratchCardResponseEntity mScratchCardEntity;

    private ScratchCardType cardType;
    /**
     * Number of scratched cells matching the winning element; reset in initScratchBoard, and
     * reaching three ends the round.
     */
    private int counterWin = 0;

    private IScratchCardListener mListener;

    /**
     * Revealed cells in order: winners as they are scratched, then cells forced open; it also
     * serves as the set animated in the final pulse.
     */
    private List<View> mScratchedList = new ArrayList<>();

    private GridLayout gridView;
    /**
     * Held so onDestroyView can cancel it if the view is torn down before the request ends.
     */
    private FinishScratchCardAsyncTask task;

    public static ScratchCardsFragment showScratchCardFragment(ScratchCardType type, RequestScratchCardResponseEntity scratchCardInfo) {
        ScratchCardsFragment cardsDialog = new ScratchCardsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SCRATCH_CARD_INFO, scratchCardInfo);
        args.putSerializable(KEY_TYPE_ID, type);
        cardsDialog.setArguments(args);
        return cardsDialog;
    }

    public boolean isAvailable() {
        // Animations and the task can finish after detachment or after state is saved, so
        // callbacks that touch the activity check this first.
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    private ScratchView.Callback mScratchCardCallback = new ScratchView.Callback() {
        @Override
        public void scratched(View view) {
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.andoird_scratch_icon_reveal);
            PropertyValuesHolder scaleXPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 0.9f, 1.1f, 1.f);
            PropertyValuesHolder scaleYPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 0.9f, 1.1f, 1.f);
            // The property is set by name, so ScratchView needs a matching int setter; alpha runs
            // 0 to 255 to 0 while the scale dips to 0.9, overshoots to 1.1 and settles at 1 over
            // 400 ms.
            PropertyValuesHolder alphaPropertyValuesHolder = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
            ObjectAnimator splashAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alphaPropertyValuesHolder, scaleXPropertyValuesHolder, scaleYPropertyValuesHolder);
            splashAnimator.setDuration(400);
            splashAnimator.start();
            // Sound and splash play for every scratched cell, winner or not; only tryFinishCard
            // decides whether the round ends.
            tryFinishCard(view);
        }
    };

    private void tryFinishCard(View view) {
        ((ScratchView) view).stopScratchSounds();
        String id = ((ScratchView) view).getIdView();
        // The match ignores case, so an id "Gem" counts for a win element "GEM"; non-matching
        // cells only get their sounds stopped.
        if (mScratchCardEntity.getWinElement().equalsIgnoreCase(id)) {
            counterWin++;
            mScratchedList.add(view);
            if (counterWin >= 3) {
                // Unrevealed slots are opened and appended, so after this loop the list holds all
                // six cells with the three winners first.
                for (ScratchView v : mScratchViews) {
                    if (!mScratchedList.contains(v)) {
                        v.forceOpeningCard();
                        mScratchedList.add(v);
                    }
                }
                // Each revealed cell gets the same 400 ms scale curve as the single splash,
                // without alpha; playTogether starts them at once and the end listener fires after
                // them.
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animatorsList = new ArrayList<>();
                for (View v : mScratchedList) {
                    PropertyValuesHolder scaleXPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 0.9f, 1.1f, 1.f);
                    PropertyValuesHolder scaleYPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 0.9f, 1.1f, 1.f);
                    ObjectAnimator splashAnimator = ObjectAnimator.ofPropertyValuesHolder(v, scaleXPropertyValuesHolder, scaleYPropertyValuesHolder);
                    splashAnimator.setDuration(400);
                    animatorsList.add(splashAnimator);
                }
                animatorSet.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Without this guard, getContext and getActivity could return null once
                        // the 400 ms pulse outlives the fragment.
                        if (isAvailable()) {
                            if (Initialize.trackAndroid()) {
                                FirebaseWrapper.get(getContext()).track("fnshScrtch", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                            }
                            task = new FinishScratchCardAsyncTask(getActivity(), new FinishScratchCardAsyncTask.Listener() {
                                @Override
                                public void onPostExecute() {
                                    // The parent is expected to be a ScratchCardMainFragment; when
                                    // it is absent or unavailable, no reward is shown and no exit
                                    // animation runs.
                                    ScratchCardMainFragment mainFragment = (ScratchCardMainFragment) getParentFragment();
                                    User user = Initialize.get().getUser();
                                    if (user != null) {
                                        if (Initialize.trackAndroid()) {
                                            FirebaseWrapper.get(getContext()).track("fnshScrtch", AnalyticsProvider.mapOf("balance", String.valueOf(user.getTokens()), "time", String.valueOf(LocalDateTime.now())));
                                        }
                                        // Sent only when a user is loaded, after the tracking call
                                        // above.
                                        Adjust.trackEvent(new AdjustEvent("43hmnh"));
                                    }
                                    if (user != null && mainFragment != null && mainFragment.isAvailable()) {
                                        // The total passed is bonus plus regular scratches, with
                                        // sweep scratches left out: 2 bonus and 3 regular give 5.
                                        mListener.updateScratchCardValue(user.getScratchesBonus() + user.getScratchesRegular());
                                        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
                                        // The next type repeats the current one only if the user
                                        // still has a scratch of that type; a REGULAR round with
                                        // no regular scratches left yields NONE even when bonus
                                        // scratches remain.
                                        ScratchCardType type = ScratchCardType.NONE;
                                        if (cardType == ScratchCardType.REGULAR && Initialize.get().getUser().getScratchesRegular() > 0) {
                                            type = ScratchCardType.REGULAR;
                                        } else if (cardType == ScratchCardType.BONUS && Initialize.get().getUser().getScratchesBonus() > 0) {
                                            type = ScratchCardType.BONUS;
                                        } else if (cardType == ScratchCardType.SWEEP && Initialize.get().getUser().getScratchesSweep() > 0) {
                                            type = ScratchCardType.SWEEP;
                                        }

                                        // The reward shown comes from the entity's type and
                                        // argument, not from the win count.
                                        mainFragment.showRewardsConfirmation(mScratchCardEntity.getType(), mScratchCardEntity.getArgument(), type);
                                        Animator endAnimator = AnimationUtil.createEndAnimator(mRootView);
                                        endAnimator.start();
                                    }
                                }
                            });
                            // The entity id is the only value handed to the task.
                            task.execute(mScratchCardEntity.getId());
                        }
                    }
                });
                animatorSet.playTogether(animatorsList);
                animatorSet.start();
            }
        }
    }

    /**
     * The host context must implement IScratchCardListener; otherwise attaching fails with a
     * ClassCastException naming that context.
     */
    private void attachListener(Context context) {
        try {
            mListener = (IScratchCardListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IScratchCardListener");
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
        // Cleared so the fragment drops its reference to the host once detached.
        if (mListener != null) {
            mListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here because the fragment manager adds the returned view;
        // the root is kept for touch routing and the enter and exit animators.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scratch_cards, container, false);
        return mRootView;
    }

    private View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.close_btn:
                // The back press waits until the click animation ends, through mAnimatorListener.
                StWAnimationsUtils.animateButtonClick(v, this.mAnimatorListener);
                break;
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isAvailable()) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView.findViewById(R.id.close_btn).setOnClickListener(mOnClickListener);
        mBaseView = mRootView.findViewById(R.id.base_view);
        gridView = mRootView.findViewById(R.id.scratch_grid);

        // Translate root touches into grid coordinates
        mRootView.setOnTouchListener((v, event) -> {
            // Shifts the event in place by the grid's and base view's offsets, so root touch (130,
            // 300) with base at (20, 40) and grid at (10, 100) becomes (100, 160); this holds only
            // while the grid sits directly in base_view and base_view directly in the root.
            event.offsetLocation(-gridView.getLeft() - mBaseView.getLeft(),
                    -gridView.getTop() - mBaseView.getTop());
            return processTouchEvent(event);
        });
        // Grid touches already use grid coordinates, so no offset is applied.
        gridView.setOnTouchListener((v, event) -> processTouchEvent(event));
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            // Tags are numeric strings naming the slot, and a non-numeric tag throws
            // NumberFormatException; untagged children are skipped, and each tag is cleared after
            // use.
            String id = (String) child.getTag();
            if (id != null) {
                int ScrId = Integer.parseInt(id);
                mScratchViews[ScrId - 1] = (ScratchView) child;
                child.setTag(null);
            }
        }
        Bundle args = getArguments();
        if (args != null) {
            cardType = (ScratchCardType) args.getSerializable(KEY_TYPE_ID);
            mScratchCardEntity = args.getParcelable(KEY_SCRATCH_CARD_INFO);
            initScratchBoard();
        }
    }

    @Override
    public void onDestroyView() {
        if (task != null && !task.isCancelled()) {
            // Passing true lets a running task be interrupted as the view goes away.
            task.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtil.createRotateAndScaleAnimator(mRootView);
        } else {
            return AnimationUtil.createEndAnimator(mRootView);
        }
    }

    private void initScratchBoard() {
        List<ScratchCardElement> scratchCardElements = mScratchCardEntity.getElements();
        String scratchImage = mScratchCardEntity.getScratchImage();
        String scratchBackImage = mScratchCardEntity.getScratchBackImage();
        String backgroundImage = mScratchCardEntity.getBackgroundImage();
        // Only the win counter is reset; the cells are re-armed one by one below.
        counterWin = 0;

        for (int i = 0; i < scratchCardElements.size(); i++) {
            ScratchCardElement scratchCardElement = scratchCardElements.get(i);
            // Layers stack bottom to top: the shared back image, then the element's two images;
            // the BitmapDrawable string constructor reads each image from a file path.
            Drawable[] backgroundLayers = new Drawable[3];
            backgroundLayers[0] = new BitmapDrawable(getResources(), scratchBackImage);
            backgroundLayers[1] = new BitmapDrawable(getResources(), scratchCardElement.getImage1());
            backgroundLayers[2] = new BitmapDrawable(getResources(), scratchCardElement.getImage2());
            LayerDrawable background = new LayerDrawable(backgroundLayers);
            mScratchViews[i].setImageDrawable(background);
            mScratchViews[i].setIdView(scratchCardElement.getId());
            // The cover drawn over the layers comes from the scratch image and is set after the
            // image drawable.
            mScratchViews[i].reInitScratch(new BitmapDrawable(getResources(), scratchImage));
            mScratchViews[i].setCallback(mScratchCardCallback);
        }
        mBaseView.setBackground(new BitmapDrawable(getResources(), backgroundImage));
    }

    /**
     * Views are tried in slot order, and the first one that accepts the touch takes it. Every
     * other view gets its scratch sounds stopped. Every slot must be filled, or the loop fails on
     * a null view.
     */
    private boolean processTouchEvent(MotionEvent motionEvent) {
        boolean processed = false;
        for (ScratchView scratchView : mScratchViews) {
            // Once a cell has taken the event, the condition short-circuits, so later cells never
            // see tryScrap and only get their sounds stopped.
            if (processed || !scratchView.tryScrap(motionEvent)) {
                scratchView.stopScratchSounds();
            } else {
                processed = true;
            }
        }
        // Returning true consumes every event, so the view keeps receiving the move events of the
        // gesture even when no cell took this one.
        return true;
    }
}
