/*
 * Fragment that lets the user pick a regular or bonus scratch card and asks the server for one.
 * onViewCreated binds the views, reads the user and card type from the arguments, then either
 * fills the screen from the global Initialize data or asks the host activity to relaunch when that
 * data is missing. A regular or bonus tap sets cardType and starts a GetScratchCardAsyncTask. Its
 * onPostExecute passes the card to the parent ScratchCardMainFragment and plays the exit animator.
 * A close tap chains the button animation, the exit animator and a back press. The host context
 * must implement RelaunchListener, which is checked in onAttach.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.disposables.CompositeDisposable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

public class ScratchCardsInitFragment extends Fragment implements GetScratchCardAsyncTask.Listener {

    public static final String TAG = "ScratchCardsInitFragment";
    /**
     * Argument keys read back in onViewCreated; newInstance stores the user and a card type under
     * them.
     */
    private static final String KEY_SCRATCH_TYPE = "KEY_SCRATCH_TYPE";
    private static final String KEY_USER = "KEY_USER";

    @Nullable
    private GetScratchCardAsyncTask getScratchCardTask;
    private TextView mRegularScratch;
    private TextView mBonusScratch;
    private View mRoot;

    private View mBonusCloseBtn;
    private View mBonusScratchBtn;
    private View mRegularScratchBtn;

    private ProgressBar mProgress;
    /**
     * Card type for the current request; REGULAR or BONUS after a scratch tap, NONE after a close
     * tap or from newInstance.
     */
    private ScratchCardType cardType;
    private User mUser;
    private ImageView mBackgroundImage;
    private ImageView mSilverCard;
    private ImageView mGoldCard;

    private View scratchView;
    private TextView unclaimedScratchCardTextView;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    public ScratchCardsInitFragment() {
    }

    @NonNull
    public static ScratchCardsInitFragment newInstance(@Nullable User user) {
        ScratchCardsInitFragment instance = new ScratchCardsInitFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER, user);
        bundle.putSerializable(KEY_SCRATCH_TYPE, ScratchCardType.NONE);

        instance.setArguments(bundle);
        return instance;
    }

    private RelaunchListener listener;

    /**
     * The host must implement RelaunchListener; otherwise the cast fails and the exception is
     * rethrown with a message naming the context and the required interface.
     */
    private void attachListener(Context context) {
        try {
            listener = (RelaunchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + RelaunchListener.class.getSimpleName());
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
        // Cleared so the detached fragment keeps no reference to the activity.
        listener = null;
    }

    /**
     * Resolves the graphic registered under scType in the initialization data to an image URL and
     * loads it asynchronously into img.
     */
    private void initScImages(InitializationData initializationData, String scType, ImageView img) {
        ImageLoader imageLoader = ImageLoader.create(getContext());
        imageLoader.getItemByUrl(SlotMachineActivity.getImageUrl(initializationData.getGraphicById(scType))).getImage(img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scratch_cards_init_dialog, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run before init, because init writes into the views that initControls looks up from
        // mRoot.
        initControls();
        Bundle args = getArguments();
        if (args != null) {
            cardType = (ScratchCardType) args.getSerializable(KEY_SCRATCH_TYPE);
            mUser = args.getParcelable(KEY_USER);
        }

        Initialize initialize = Initialize.get();

        if (initialize != null) {
            init(initialize);
        } else {
            // listener was set in onAttach, so the host is asked to restart when no Initialize
            // data is available.
            listener.onRelaunch();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a running request so that its result isn't delivered to a view that is being
        // torn down.
        if (getScratchCardTask != null && !getScratchCardTask.isCancelled()) {
            getScratchCardTask.cancel(true);
        }
        // clear disposes current subscriptions but leaves the container usable if the view is
        // created again.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Enter and exit transitions animate the inflated root; both rely on mRoot, which is set
        // in onCreateView.
        return enter ? AnimationUtil.createEnterAnimator(mRoot) : AnimationUtil.createEndAnimator(mRoot);
    }

    private void initControls() {
        mBackgroundImage = (ImageView) mRoot.findViewById(R.id.sc_bg);
        mSilverCard = (ImageView) mRoot.findViewById(R.id.silver_sc_image);
        mGoldCard = (ImageView) mRoot.findViewById(R.id.gold_sc_image);
        View close = mRoot.findViewById(R.id.cross_close_btn);
        close.setOnClickListener(mOnClickListener);

        mBonusCloseBtn = mRoot.findViewById(R.id.close_btn);
        mBonusScratchBtn = mRoot.findViewById(R.id.bonus_scratch_btn);
        mBonusScratchBtn.setOnClickListener(mOnClickListener);
        mBonusCloseBtn.setOnClickListener(mOnClickListener);

        mRegularScratchBtn = mRoot.findViewById(R.id.regular_scratch_btn);
        mRegularScratchBtn.setOnClickListener(mOnClickListener);

        mRegularScratch = (TextView) mRoot.findViewById(R.id.regular_counter);
        mBonusScratch = (TextView) mRoot.findViewById(R.id.bonus_counter);
        mProgress = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
        scratchView = mRoot.findViewById(R.id.scratch_card_view2);

        // The secondary card view opens the sweepstakes schedule screen, but only while the
        // fragment still has an activity.
        scratchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, BlackSweepstakesScheduleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    private void init(Initialize initialize) {
        InitializationData initData = initialize.getData();

        initScImages(initData, "scratch_card_inventory_guest_bg", mBackgroundImage);
        initScImages(initData, "scratchcard_gold_max_win", mGoldCard);
        initScImages(initData, "scratchcard_silver_max_win", mSilverCard);

        // Counters and button states are only filled when a user was passed; otherwise the layout
        // defaults remain.
        if (mUser != null) {
            mRegularScratch.setText(String.valueOf(mUser.getScratchesRegular()));
            mBonusScratch.setText(String.valueOf(mUser.getScratchesBonus()));

            mRegularScratchBtn.setEnabled(mUser.getScratchesRegular() >= 1);
            mBonusScratchBtn.setEnabled(mUser.getScratchesBonus() >= 1);
            // The close button shows only when neither card type is available, e.g. regular 0 and
            // bonus 2 enables the bonus button and hides it.
            mBonusCloseBtn.setVisibility(mUser.getScratchesRegular() < 1 && mUser.getScratchesBonus() < 1 ? View.VISIBLE : View.GONE);
        }
        // Requests a card right away only if a non-NONE type was in the arguments, such as a type
        // restored from a caller's bundle.
        if (!ScratchCardType.NONE.equals(cardType) && getActivity() != null) {
            mProgress.setVisibility(View.VISIBLE);
            getScratchCardTask = new GetScratchCardAsyncTask(getActivity(), DataModule.provideRepo().userId(), cardType, this);
            getScratchCardTask.execute();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset first so that a close tap leaves cardType as NONE before it returns early.
            cardType = ScratchCardType.NONE;
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
            switch (v.getId()) {
                case R.id.close_btn:
                case R.id.cross_close_btn:
                    // Close taps animate the button; mAnimatorListener then runs the exit
                    // animation and the back press.
                    StWAnimationsUtils.animateButtonClick(v, mAnimatorListener);
                    return;
                case R.id.regular_scratch_btn:
                    cardType = ScratchCardType.REGULAR;
                    break;
                case R.id.bonus_scratch_btn:
                    cardType = ScratchCardType.BONUS;
                    break;
            }

            InstrumentedUtil.trackAnalytics("Scratches", "ScratchType", String.valueOf(cardType));
            StWAnimationsUtils.animateButtonClick(v, null);

            mProgress.setVisibility(View.VISIBLE);
            // Cancels an unfinished earlier request before starting the new one, so repeated taps
            // don't leave two tasks running.
            if (getScratchCardTask != null && !getScratchCardTask.isCancelled()) {
                getScratchCardTask.cancel(true);
            }
            // requireActivity throws if the fragment is detached; at this point it is handling a
            // tap on its own view.
            getScratchCardTask = new GetScratchCardAsyncTask(requireActivity(), DataModule.provideRepo().userId(), cardType, ScratchCardsInitFragment.this);
            getScratchCardTask.execute();
        }
    };

    /**
     * False once state is saved, after which fragment transactions and dialogs shown through a
     * FragmentManager would fail, and false when the fragment is detached.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    private void showCantConnectToServerError() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            AlertDialogFragment
                    .newInstance(R.string.title_dialog_cant_connect, R.string.dialog_message_cant_connect)
                    .show(fragmentManager, "ALERT");
        }
    }

    @Override
    public void onPostExecute(GetScratchCardAsyncTask.Result result) {
        final RequestScratchCardResponseEntity entity = result.result;

        // Assumes the parent fragment is a ScratchCardMainFragment; any other parent fails the
        // cast, and no parent returns early below.
        ScratchCardMainFragment mf = (ScratchCardMainFragment) getParentFragment();

        if (mf == null || !mf.isAvailable()) {
            return;
        }

        // An error shows the space dialog, and the entity check below still runs, so the
        // connection error can follow it.
        if (result.error != null) {
            Context context = getContext();

            if (context != null && isAvailable()) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.more_space_needed)
                        .setMessage(R.string.there_isnt_enough_room_on_you)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }

        }

        // A card counts as received only when its id is positive; a null entity or an id of 0
        // shows the connection error instead.
        if (entity != null && entity.getId() > 0) {
            // The parent shows the card for the type chosen by the tap, and this picker plays its
            // exit animator without being removed here.
            mf.showScratchCard(cardType, entity);
            AnimationUtil.createEndAnimator(mRoot).start();
        } else {
            showCantConnectToServerError();
        }
        // The progress bar was shown before the task started and is hidden here on every path past
        // the parent check.
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Final step of closing: after the exit animation it triggers back navigation, but only if the
     * fragment is still usable.
     */
    private Animator.AnimatorListener mSimpleCloseAnimationAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (ScratchCardsInitFragment.this.isAvailable() && getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Runs after the close button's click animation and starts the exit animator, which then hands
     * off to mSimpleCloseAnimationAnimatorListener.
     */
    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (ScratchCardsInitFragment.this.isAvailable()) {
                Animator ea = AnimationUtil.createEndAnimator(mRoot);
                ea.addListener(mSimpleCloseAnimationAnimatorListener);
                ea.start();
            }
        }
    };

    /**
     * Implemented by the host context and called when initialization data is missing and the
     * screen must be rebuilt.
     */
    public interface RelaunchListener {
        void onRelaunch();
    }
}
