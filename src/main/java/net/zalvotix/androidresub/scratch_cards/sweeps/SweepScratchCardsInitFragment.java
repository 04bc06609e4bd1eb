/*
 * Shows the sweeps scratch card inventory: the user's sweeps scratch count fetched from the API, a
 * background image and close controls. Tapping the card image with a positive count starts a
 * GetScratchCardAsyncTask, and this fragment, as its listener, hands a valid card to the parent
 * SweepScratchCardMainFragment to display. The counter and the cross close button stay hidden
 * until the background image has loaded, and a second card view stays invisible and opens
 * BlackSweepstakesScheduleActivity when clicked. The user subscription and any card request are
 * both dropped in onDestroyView.
 */
package net.zalvotix.androidresub.scratch_cards.sweeps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Optional;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.scratch_cards.GetScratchCardAsyncTask;
import net.zalvotix.androidresub.scratch_cards.ScratchCardType;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.RxLogger;

public class SweepScratchCardsInitFragment extends Fragment implements GetScratchCardAsyncTask.Listener {

    public static final String TAG = "ScratchCardsInitFragment";

    private ProgressBar mProgress;
    private ImageView mBackgroundImage;
    private TextView mRegularScratch;

    /**
     * Argument keys written by newInstance and read in onViewCreated.
     */
    private static final String KEY_SCRATCH_TYPE = "KEY_SCRATCH_TYPE";
    private static final String KEY_USER = "KEY_USER";

    private User mUser;
    private View scratchView;
    private View mBonusCloseBtn;
    private TextView unclaimedScratchCardTextView;
    /**
     * Kept so a new tap or onDestroyView can cancel a request still running.
     */
    private GetScratchCardAsyncTask getScratchCardTask;
    /**
     * Holds the user count subscription so it can be disposed with the view.
     */
    private CompositeDisposable  compositeDisposable = new CompositeDisposable();

    private ScratchCardType cardType;

    /**
     * The card type stored here is always SWEEP.
     */
    public static SweepScratchCardsInitFragment newInstance(User user) {
        SweepScratchCardsInitFragment f = new SweepScratchCardsInitFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_USER, user);
        b.putSerializable(KEY_SCRATCH_TYPE, ScratchCardType.SWEEP);
        f.setArguments(b);
        return f;
    }

    /**
     * Resolves the graphic id through the init data to an image URL and loads it into the target;
     * the load callback is what reveals the counter and the cross close button.
     */
    private void initScImages(InitializationData initData, String scratchBackGroundImageId, ImageView targetImageView) {
        String url = SlotsActivity.getImageUrl(initData.getGraphicById(scratchBackGroundImageId));
        ImageLoader.create(getContext())
                .getItemByUrl(url)
                .getImage(targetImageView, loaded -> {
                    mRegularScratch.setVisibility(View.VISIBLE);
                    mBonusCloseBtn.setVisibility(View.VISIBLE);
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scratch_cards_sweeps_init_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mBackgroundImage = (ImageView) view.findViewById(R.id.sc_bg);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Stays visible until the user count arrives or fails.
        mProgress.setVisibility(View.VISIBLE);

        mRegularScratch = (TextView) view.findViewById(R.id.regular_counter);
        mRegularScratch.setVisibility(View.GONE);
        // This local card image is the view the subscription wires up; the field of the same name
        // is set to a different view further down.
        View scratchView = view.findViewById(R.id.scratch_card_image_id);

        // Runs the user request on the io scheduler and delivers on the main thread. Errors are
        // logged, hide the progress bar and show a toast, leaving no click listener set.
        Disposable disposable = MegaBonusModule.provideApiService().getUser()
                .compose(Wrap.updateUserInfoTransformer()).map(UserRo::getUser)
                .map(User::getScratchesSweep)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scratches -> {
                    mProgress.setVisibility(View.GONE);
                    mRegularScratch.setText(String.valueOf(scratches));
                    // Only a positive count lets a tap request a card; zero shows a toast instead.
                    if (scratches > 0) {
                        scratchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
                                Initialize initialize = Initialize.get();
                                // The card request starts only when Initialize.get() returns a
                                // value.
                                if (initialize != null) {
                                    init(initialize);
                                }
                                // Records the card type read from the arguments, which were read
                                // before any tap could happen.
                                InstrumentedUtil.trackAnalytics("Scratches","ScratchType",String.valueOf(cardType));
                                StWAnimationsUtils.animateButtonClick(v, null);
                                mProgress.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        scratchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(v.getContext(), "Play more to get more Sweeps Scratchcards!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

        }, error -> {
                    mProgress.setVisibility(View.GONE);
                    Toast.makeText(mProgress.getContext(), "Could not load your Sweeps Scratchcards. Please try again.", Toast.LENGTH_SHORT).show();
                    RxLogger.throwable().accept(error);
                });

        compositeDisposable.add(disposable);

        // Hidden until the background image loads, at the same moment as the counter.
        mBonusCloseBtn = view.findViewById(R.id.cross_close_btn);
        mBonusCloseBtn.setVisibility(View.GONE);
        mBonusCloseBtn.setOnClickListener(onCloseAction());
        // Without init data there is no background to load, so the screen is left at once through
        // back handling.
        Optional
                .ofNullable(Initialize.get())
                .map(Initialize::getData)
                .ifPresentOrElse(
                        data -> initScImages(data, "sweep_scratch_card_inventory_bg", mBackgroundImage),
                        this::safeInfokeBackpressed
                );

        view.findViewById(R.id.close_button_region)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        safeInfokeBackpressed();
                    }
                });

        // cardType is read only when the card is tapped, so reading it here after the listeners
        // are set is in time.
        Bundle args = getArguments();
        if (args != null) {
            cardType = (ScratchCardType) args.getSerializable(KEY_SCRATCH_TYPE);
            mUser = args.getParcelable(KEY_USER);
        }

        // A second card view that starts invisible; its click opens the sweepstakes schedule
        // screen.
        this.scratchView = view.findViewById(R.id.scratch_card_view2);
        this.scratchView.setVisibility(View.INVISIBLE);
        this.scratchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Log.d("SCRATCH", "clicked blue in 2");
                    Intent intent = new Intent(activity, BlackSweepstakesScheduleActivity.class);
                    // NEW_TASK makes the schedule activity start in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Does nothing once the fragment has no activity, so late clicks and the missing-data path
     * cannot touch a null activity.
     */
    public void safeInfokeBackpressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private View.OnClickListener onCloseAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeInfokeBackpressed();
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Disposing the subscription keeps its success or error handler from touching views that
        // no longer exist.
        compositeDisposable.clear();
        if (getScratchCardTask != null && !getScratchCardTask.isCancelled()) {
            getScratchCardTask.cancel(true);
        }
        super.onDestroyView();

    }

    /**
     * Cancels any earlier request before starting a new one, so repeated taps leave only the
     * latest task referenced; nothing starts without an activity.
     */
    private void init(Initialize initialize) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (getScratchCardTask != null && !getScratchCardTask.isCancelled()) {
                getScratchCardTask.cancel(true);
            }
            getScratchCardTask = new GetScratchCardAsyncTask(
                    activity,
                    DataModule.provideRepo().userId(),
                    cardType,
                    SweepScratchCardsInitFragment.this
            );

            getScratchCardTask.execute();
        }
    }

    public boolean isAvailable(){
        return getActivity() != null && this.isAdded() && !this.isStateSaved();
    }

    /**
     * Handles the card request result; when the parent is missing or unavailable nothing is
     * updated, not even the progress bar.
     */
    @Override
    public void onPostExecute(GetScratchCardAsyncTask.Result result) {
        RequestScratchCardResponseEntity entity = result.result;

        // This cast throws if the parent is any other fragment type.
        SweepScratchCardMainFragment parentFrag = (SweepScratchCardMainFragment) getParentFragment();
        if (parentFrag == null || !parentFrag.isAvailable()){
            return;
        }

        Throwable exception = result.error;
        // Only a card with a positive id is shown; on error or id 0 the progress bar is hidden
        // and a toast is shown.
        if (entity != null && entity.getId() > 0) {
            parentFrag.showScratchCard(cardType, entity);
        } else {
            if (exception != null) {
                Log.e(TAG, "Scratch card request failed", exception);
            }
            mProgress.setVisibility(View.GONE);
            Toast.makeText(mProgress.getContext(), "Could not get a scratch card. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
