/*
 * Shows the steps of one scratch-card round as child fragments inside base_layout: an init screen,
 * the scratch card itself, and a rewards confirmation. mState records which step is showing, and
 * mUser is the user handed to the init screen. Each show method plays a sound, updates mState,
 * then replaces the current child, so only one step is visible at a time. Every child transaction
 * is skipped when the child fragment manager has already saved its state.
 */
package net.zalvotix.androidresub.scratch_cards.sweeps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.scratch_cards.EmptyOnTouchListener;
import net.zalvotix.androidresub.scratch_cards.ScratchCardType;
import net.zalvotix.androidresub.sounds.Sounds;

public class SweepScratchCardMainFragment extends Fragment {
    /**
     * Argument keys written by both newInstance overloads.
     */
    private static final String KEY_USER = "KEY_USER";
    private static final String TUTORIAL_EXTRA = "tutorial_extra";

    /**
     * Round step values, set by the show methods and checked in onViewCreated.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_SC = 1;
    private static final int STATE_REWARDS = 2;
    /**
     * Tag the activity uses to find an already-added instance.
     */
    public static final String TAG = "ScratchCardMainFragment";

    private int mState = STATE_INIT;
    private User mUser;

    public static SweepScratchCardMainFragment newInstance(User user) {

        SweepScratchCardMainFragment fragment = new SweepScratchCardMainFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, user);
        args.putBoolean(TUTORIAL_EXTRA, false);
        fragment.setArguments(args);

        return fragment;
    }

    public static SweepScratchCardMainFragment newInstance(User user, boolean tutorialMode) {

        SweepScratchCardMainFragment fragment = new SweepScratchCardMainFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, user);
        args.putBoolean(TUTORIAL_EXTRA, tutorialMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scratch_card_fragment_main_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(new EmptyOnTouchListener());

        Bundle args = getArguments();

        if (args != null) {
            // mUser is reloaded from the arguments each time the view is built, so a user set by
            // scratchAgain is replaced by the original argument on view recreation.
            mUser = args.getParcelable(KEY_USER);
        }

        // The init screen is added only in STATE_INIT and when base_layout holds no child yet;
        // otherwise the current child is left as it is.
        if (mState == STATE_INIT && getChildFragmentManager().findFragmentById(R.id.base_layout) == null) {
            // Uses add rather than replace, since base_layout was just found empty.
            showInitFragment();
        }

    }

    /**
     * True only while attached to an activity, added, and not yet past state saving, which is when
     * a transaction can still be committed.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    private void showInitFragment() {

        SweepScratchCardsInitFragment fragment = SweepScratchCardsInitFragment.newInstance(mUser);

        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.base_layout, fragment, "ScratchCardsInitFragment")
                    .commit();
        }


    }

    void showScratchCard(ScratchCardType scType, RequestScratchCardResponseEntity data) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        // mState changes even when the commit below is skipped because state is saved.
        mState = STATE_SC;

        SweepScratchCardsFragment fragment = SweepScratchCardsFragment.showScratchCardFragment(scType, data);
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.base_layout, fragment, "ScratchCardsDialog")
                    .commit();
        }
    }


    void showRewardsConfirmation(String text, int prizeValue, ScratchCardType scType) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.bonus_total);
        // The text, prize value and card type pass straight to the confirmation fragment.
        mState = STATE_REWARDS;

        SweepConfirmationScratchCardFragment fragment = SweepConfirmationScratchCardFragment.newInstance(text, prizeValue, scType);
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.base_layout, fragment, "fragment_confirmation_scratch_card")
                    .commit();
        }
    }

    /**
     * Starts a new round with the updated user: mState returns to STATE_INIT and a fresh init
     * screen replaces the current child.
     */
    void scratchAgain(User user) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);

        mUser = user;
        mState = STATE_INIT;
        SweepScratchCardsInitFragment fragment = SweepScratchCardsInitFragment.newInstance(user);
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.base_layout, fragment, "ScratchCardsInitFragment")
                    .commit();
        }
    }
}
