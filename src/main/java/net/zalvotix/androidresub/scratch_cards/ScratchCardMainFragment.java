/*
 * Hosts the scratch-card flow as a container fragment that keeps one child fragment in
 * base_layout: an init screen, the scratch card itself, or a rewards confirmation.
 * showScratchCard, showRewardsConfirmation and scratchAgain each play a sound, record the step in
 * mState and replace the child. The user and the step are saved to and restored from the instance
 * state bundle. On a fresh view the init child is added, and only when no child is present yet.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.sounds.Sounds;

public class ScratchCardMainFragment extends Fragment {
    private static final String KEY_USER = "KEY_USER";
    private static final String KEY_STATE = "KEY_STATE";
    /**
     * Values stored under KEY_STATE; STATE_INIT is the only one for which onViewCreated may add a
     * child.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_SC = 1;
    private static final int STATE_REWARDS = 2;

    public static final String TAG = "ScratchCardMainFragment";

    private User mUser;
    /**
     * Written to the saved state bundle so it survives recreation.
     */
    private int mState = STATE_INIT;

    /**
     * The user travels in the arguments bundle, so it must be Parcelable, and it is read back in
     * onViewCreated.
     */
    public static ScratchCardMainFragment newInstance(User user) {
        ScratchCardMainFragment fragment = new ScratchCardMainFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, user);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scratch_card_fragment_main_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.setOnTouchListener(new EmptyOnTouchListener());

        Bundle args = getArguments();
        if (savedInstanceState != null) {
            mUser = savedInstanceState.getParcelable(KEY_USER);
            mState = savedInstanceState.getInt(KEY_STATE, STATE_INIT);
        } else if (args != null && mUser == null) {
            mUser = args.getParcelable(KEY_USER);
        }

        // When the view is recreated in STATE_SC or STATE_REWARDS, or base_layout already holds a
        // child, no init fragment is added and the existing child stays.
        if (mState == STATE_INIT && getChildFragmentManager().findFragmentById(R.id.base_layout) == null) {
            showInitFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_USER, mUser);
        outState.putInt(KEY_STATE, mState);
    }

    public boolean isAvailable() {
        // False with no activity, when the fragment is not added, or once its state has been
        // saved.
        return getActivity() != null && isAdded() && !isStateSaved();
    }


    private void showInitFragment() {
        final ScratchCardsInitFragment fragment = ScratchCardsInitFragment.newInstance(mUser);
        // commit() after the state is saved throws, so the transaction is skipped instead and the
        // new child is simply not shown.
        if (!getChildFragmentManager().isStateSaved()) {
            // Uses add rather than replace, since onViewCreated calls this only when base_layout
            // holds no child.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.base_layout, fragment, "ScratchCardsInitFragment")
                    .commit();
        }
    }

    public void showScratchCard(ScratchCardType cardType, RequestScratchCardResponseEntity entity) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        mState = STATE_SC;

        // Replaces the current child; the tag lets it be found later with findFragmentByTag.
        ScratchCardsFragment dialog = ScratchCardsFragment.showScratchCardFragment(cardType, entity);
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.base_layout, dialog, "ScratchCardsDialog")
                    .commit();
        }
    }

     void showRewardsConfirmation(String type, int amount, ScratchCardType cardType) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.bonus_total);
        mState = STATE_REWARDS;

        final ConfirmationScratchCardFragment fragment = ConfirmationScratchCardFragment.newInstance(type, amount, cardType);
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.base_layout, fragment, "fragment_confirmation_scratch_card")
                    .commit();
        }
    }

    /**
     * Restarts the flow with the given user, replacing mUser so later saves and restores carry the
     * new user.
     */
    void scratchAgain(User user) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        mUser = user;
        mState = STATE_INIT;
        final ScratchCardsInitFragment fragment = ScratchCardsInitFragment.newInstance(user);
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.base_layout, fragment, "ScratchCardsInitFragment")
                    .commit();
        }
    }
}
