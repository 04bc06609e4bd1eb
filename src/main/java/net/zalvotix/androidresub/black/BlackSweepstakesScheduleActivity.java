/*
 * Shows a sweepstakes center screen. It builds a vertical list from a view model's two row lists,
 * draws one tooltip at a time beside a tapped row, and shows the user's rank plus badge counts. A
 * row click can first pass through an interstitial ad. It then goes one of three ways: to the
 * tutorial path, to a sign-in flow for guests that stores the click as deferred, or straight to
 * the view model. The Facebook and mobile sign-in callbacks later replay that deferred click.
 * Facebook login results arrive through onActivityResult and are passed to callbackManager, and
 * the shared progress view is shown and hidden by most of these paths.
 */
package net.zalvotix.androidresub.black;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.AdsSwitcherUseCase;
import net.zalvotix.androidresub.ads.ApplovinInterstitialAdBridge;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.black.sweepcenter.SweepCenterAdapter;
import net.zalvotix.androidresub.black.sweepcenter.SweepCenterItem;
import net.zalvotix.androidresub.black.sweepcenter.SweepCenterViewModel;
import net.zalvotix.androidresub.black.sweepcenter.SweepRow;
import net.zalvotix.androidresub.facebook.FacebookApi;
import net.zalvotix.androidresub.facebook.FacebookAuthController;
import net.zalvotix.androidresub.facebook.FacebookAuthLogger;
import net.zalvotix.androidresub.launch.OverLimitDialogFragment;
import net.zalvotix.androidresub.lobby.auth.AuthBegin2Fragment;
import net.zalvotix.androidresub.lobby.auth.AuthCallback;
import net.zalvotix.androidresub.lobby.my.account.AuthFragment;
import net.zalvotix.androidresub.lobby.my.account.base.MyAccountBaseDialogFragment;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.scratch_cards.sweeps.SweepScratchCardActivity;
import net.zalvotix.androidresub.season.SeasonDialogFragment;
import net.zalvotix.androidresub.season.SeasonModule;
import net.zalvotix.androidresub.season.SeasonViewModel;
import net.zalvotix.androidresub.season.UnclaimedViewState;
import net.zalvotix.androidresub.sweeps.SweepsItemDecorator;
import net.zalvotix.androidresub.tutorial.SweepCenterSeasonRanking;
import net.zalvotix.androidresub.tutorial.TutorialSweepCenterView;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.tooltip.TooltipItemsFactory;
import net.zalvotix.androidresub.ui.tooltip.TooltipLocation;
import net.zalvotix.androidresub.ui.tooltip.TooltipOrientation;
import net.zalvotix.androidresub.ui.tooltip.TooltipViewHolder;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.FragmentExt;
import net.zalvotix.androidresub.util.RxLogger;

/**
 * Implements the auth fragment, account dialog, dialog-dismiss and over-limit dialog callbacks, so
 * the fragments it shows report back to this activity.
 */
public final class BlackSweepstakesScheduleActivity
  extends RxBaseSlotsActivity
        implements AuthFragment.Callback, MyAccountBaseDialogFragment.Callback, DialogInterface.OnDismissListener, OverLimitDialogFragment.Listener, AuthCallback {

    public final static String ACTION_OPEN_SEASON = "open_season";

    private android.view.View progressView;
    private ConstraintLayout constraintLayout;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty disposable rather than null, so the first call to updateFacebook has a
     * disposed value to check instead of a missing one.
     */
    private Disposable facebookDispose = Disposables.empty();
    private SweepCenterViewModel viewModel;
    private SeasonViewModel unclaimedViewModel;
    /**
     * Receives Facebook login results that onActivityResult forwards to it; the login callback
     * registered in authWithFacebookInternal is attached to this manager.
     */
    private CallbackManager callbackManager;


    private TextView unclaimedTextView;
    private TextView unclaimedScratchCardTextView;
    private TextView userRankText;
    private TutorialSweepCenterView tutorialView;
    /**
     * Holds the most recently added tooltip view, so that the next tooltip, clickAction,
     * clickConsumer and onResume can hide and detach it before going on.
     */
    private AtomicReference<View> activeTooltipRef = new AtomicReference<>();
    private Group rankGroup;
    private Group catGroupView;
    /**
     * Created on the first ad-eligible row click and reused after that; only its listener is
     * replaced on each click.
     */
    private ApplovinInterstitialAdBridge interstitialAdBridge;
    private TutorialPrefs tutorialPrefs;
    /**
     * Renders the unclaimed-rewards tutorial after every view state result and on every tutorial
     * click while the activity is resumed.
     */
    private SweepCenterSeasonRanking tutorial2ClaimFlowController;


    private View titleView;
    private View bgView;
    private View scratchView;
    /**
     * True only when the launching intent has extras and its "tutorial_flow_active" boolean is
     * true. It changes the close result, hides the scratch card view and trims the list to one
     * row.
     */
    private boolean isFromTutorialFlow() {
        Intent intent = getIntent();
        return (intent.getExtras() != null && intent.getBooleanExtra("tutorial_flow_active", false));
    }



    /**
     * The user update from the interface is ignored, because rank and badges are read from
     * Initialize when each view state arrives.
     */
    @Override public void setUser(User user) {
        // Do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the base onCreate, so the manager exists before any later call to
        // onActivityResult forwards a login result to it.
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_sweepstakes_schedule);
        tutorialPrefs = TutorialModule.providePrefs(this);
        tutorial2ClaimFlowController = new SweepCenterSeasonRanking(findViewById(android.R.id.content), tutorialPrefs);
        catGroupView = findViewById(R.id.cat_group);
        findViewById(R.id.cat_button).setOnClickListener(v->{
        });
        // Closing returns RESULT_OK in the tutorial flow and RESULT_CANCELED otherwise; the back
        // button below always returns RESULT_OK.
        findViewById(R.id.btn_close).setOnClickListener(v->{
            if (isFromTutorialFlow()) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        });

        tutorialView = TutorialModule.provideSweepcenterTutorialView(this);

        unclaimedViewModel = SeasonModule.provideViewModelOnSweepsCenter(this);

        unclaimedTextView = findViewById(R.id.scratch_card_stats_bage);

        // Stays invisible until the unclaimed view state reports a count above zero.
        unclaimedTextView.setVisibility(View.INVISIBLE);

        unclaimedScratchCardTextView = findViewById(R.id.scratch_card_stats_bage2);
        // Stays invisible until renderScratchCardIndicator receives a scratch count.
        unclaimedScratchCardTextView.setVisibility(View.INVISIBLE);
        // Obtained through ViewModelProvider, so the instance is scoped to this activity and kept
        // across configuration changes.
        viewModel = new ViewModelProvider(this).get(SweepCenterViewModel.class);
        titleView = findViewById(R.id.title);
        bgView = findViewById(R.id.imageView);
        rankGroup = findViewById(R.id.ranks_group);

        findViewById(R.id.scratch_card_stats_container).setOnClickListener(v -> showSeasonDialogFragment());
        userRankText = findViewById(R.id.scratch_card_stats_rank);
        progressView = findViewById(R.id.progress);
        findViewById(R.id.backButton).setOnClickListener(v->{
            setResult(RESULT_OK);
            finish();
        });

        scratchView = findViewById(R.id.scratch_card_view);
        // Hidden during the tutorial flow. Tapping it takes the same route as the view model's
        // scratch item events.
        scratchView.setVisibility(isFromTutorialFlow() ? View.INVISIBLE : View.VISIBLE);
        scratchView.setOnClickListener(v -> clickAction());
        constraintLayout = findViewById(R.id.container);
        recyclerView = findViewById(R.id.rv);
        // A null item animator means rows replaced by adapter.swap change in place with no change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives a row click handler, a tooltip handler given a pair of (anchor
        // view, item), a refresh callback, and the tutorial view.
        SweepCenterAdapter adapter = new SweepCenterAdapter(this::onItemAdapterClicked,
                pair -> {
                    // Removes any earlier tooltip first, so at most one tooltip built by this
                    // handler is attached at a time.
                    closeAndRemoveTooltipView(activeTooltipRef, constraintLayout);
                    final View anchorView = pair.first;
                    SweepCenterItem item = pair.second;
                    TooltipLocation tooltipLocation = null;
                    // Rows whose item is classic or premium get a TOP-oriented tooltip placed
                    // above the anchor; all others get a BOTTOM one placed from the anchor's top
                    // value.
                    boolean isTopSide = item.isIWClassic() || item.isIWPremium();
                    tooltipLocation = new TooltipLocation(anchorView);
                    final TooltipViewHolder tooltipViewHolder = new TooltipViewHolder(anchorView.getContext(), isTopSide ? TooltipOrientation.TOP : TooltipOrientation.BOTTOM);
                    androidx.core.util.Pair<String, SpannableStringBuilder> titleAndMessage = TooltipItemsFactory.createTitleAndMessage(this, item.getName());
                    tooltipViewHolder.bind(titleAndMessage.first, titleAndMessage.second, TooltipItemsFactory.clickAction(this, item.getName()));
                    final View tooltipView = tooltipViewHolder.getView();
                    tooltipView.setOnClickListener(v -> constraintLayout.removeView(tooltipView));
                    // A generated id is required because ConstraintSet connects views by id, and
                    // the inflated tooltip has no id in the container.
                    tooltipView.setId(View.generateViewId());
                    constraintLayout.addView(tooltipView);
                    activeTooltipRef.set(tooltipView);
                    if (isTopSide) {
                        final TooltipLocation finalTooltipLocation = tooltipLocation;
                        // Posting waits until the tooltip has been measured, so getHeight is real.
                        // The top margin is the anchor bottom minus the tooltip height plus twice
                        // yOffset. For example, with bottom 500, height 120 and yOffset 8, the
                        // margin is 500 - 120 + 16 = 396. The start margin is the anchor left
                        // minus the 20dp x offset.
                        tooltipView.post(() -> {
                            final ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            int xOffset = calculateTooltipOffsetX(tooltipView);
                            int yOffset = calculateTooltipOffsetY(tooltipView);
                            constraintSet.connect(tooltipView.getId(), ConstraintSet.START, R.id.container, ConstraintSet.START, finalTooltipLocation.getLeft() - xOffset);
                            constraintSet.connect(tooltipView.getId(), ConstraintSet.TOP, R.id.container, ConstraintSet.TOP, finalTooltipLocation.getBottom() - tooltipView.getHeight() + (yOffset * 2));
                            constraintSet.applyTo(constraintLayout);
                            tooltipView.setVisibility(View.VISIBLE);
                            bindYOffsetAnimation(tooltipView, yOffset);
                        });
                    } else {
                        final TooltipLocation finalTooltipLocation1 = tooltipLocation;
                        // For the lower case the top edge is pinned to the anchor location's top
                        // value with no height correction, and the bounce uses the same y offset.
                        tooltipView.post(() -> {
                            final ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            int xOffset = calculateTooltipOffsetX(tooltipView);
                            constraintSet.connect(tooltipView.getId(), ConstraintSet.START, R.id.container, ConstraintSet.START, finalTooltipLocation1.getLeft() - xOffset);
                            constraintSet.connect(tooltipView.getId(), ConstraintSet.TOP, R.id.container, ConstraintSet.TOP, finalTooltipLocation1.getTop());
                            constraintSet.applyTo(constraintLayout);
                            tooltipView.setVisibility(View.VISIBLE);
                            bindYOffsetAnimation(tooltipView, calculateTooltipOffsetY(tooltipView));
                        });
                    }
                },() -> {
                    // Lets the adapter ask for a fresh view state, which arrives again through the
                    // observer below.
                    viewModel.refreshUi();
                },
                tutorialView);
        // Stable ids let the RecyclerView match rows across swaps instead of treating every row as
        // new.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SweepsItemDecorator(this, adapter));
        viewModel.getProgress().observe(this, isProgress -> progressView.setVisibility(isProgress.booleanValue() ? View.VISIBLE : View.GONE));
        // Each scratch item event from the view model runs clickAction. The subscription ends at
        // DESTROY, and errors go to RxLogger.
        viewModel.getScratchItemSubject()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext(runnable -> clickAction())
                .subscribe(runnable -> {

                }, RxLogger.throwable());

        // Every result hides the progress view and re-renders the rank. A success with both lists
        // present fills the list. A success with either list null, or any failure, shows the retry
        // dialog instead.
        viewModel.observeViewState().observe(this, result -> {
            progressView.setVisibility(View.GONE);
            renderUserRank();

            if (result.isSuccess()) {
                androidx.core.util.Pair<List<SweepRow>, List<SweepRow>> model = result.getModel();
                if (model.first == null || model.second == null) {
                    showNetworkErrorDialog();
                    return;
                }

                tutorialView.hide();
                // Joins the first list followed by the second. For example, [A, B] and [C] give
                // [A, B, C].
                List<SweepRow> cps = Stream.of(model.first, model.second).flatMap(Stream::of).collect(Collectors.toList());
                // The tutorial flow shows only the first item.
                if (isFromTutorialFlow() && !cps.isEmpty()) {
                    // Clearing the subList view from index 1 to the end removes those rows from
                    // cps itself, so [A, B, C] becomes [A] in the tutorial flow; an empty list is
                    // left untouched by the guard.
                    cps.subList(1, cps.size()).clear();
                }

                adapter.swap(cps);
            } else {
                tutorialView.hide();
                showNetworkErrorDialog();
            }

            // Runs after both the success and the failure branches, but not after the early return
            // for a missing list.
            tutorial2ClaimFlowController.renderUnclaimedTutorial(this);
        });

        unclaimedViewModel.getUnclaimedViewState().observe(this, state -> {
            // A count of zero or below hides the badge. A positive count shows it with the text.
            if (state.getCount() > 0) {
                unclaimedTextView.setText(String.valueOf(state.getCount()));
                unclaimedTextView.setVisibility(View.VISIBLE);
            } else {
                unclaimedTextView.setVisibility(View.INVISIBLE);
            }
        });

        // Called after every observer and subscription above is attached, so the first results and
        // scratch events reach them.
        viewModel.init();

    }


    /**
     * Bounces the view through three 150 ms steps, 450 ms in all, ending at +yOffset. With yOffset
     * 8 the steps are -8→8, 8→-4 and -4→8. The arithmetic shift rounds toward negative infinity,
     * so an odd yOffset of 9 gives -9 >> 1 = -5.
     */
    private void bindYOffsetAnimation(View view, int yOffset) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", -yOffset,yOffset);
        animation.setDuration(150);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(view, "translationY",yOffset, (-yOffset >> 1));
        animation2.setDuration(150);
        animation2.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator animation3 = ObjectAnimator.ofFloat(view, "translationY", (-yOffset >> 1), yOffset);
        animation3.setDuration(150);
        animation3.setInterpolator(new DecelerateInterpolator());


        // Now create the AnimatorSet and play the animations.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animation, animation2, animation3);
        animatorSet.start();
    }

    /**
     * Converts 20dp to pixels for the given view's context and truncates the result to an int.
     */
    private int calculateTooltipOffsetX(View view) {
        return (int) DisplayUtils.dpToPx(20, view.getContext());
    }
    /**
     * Converts 4dp to pixels the same way; this value is used both for the bounce amplitude and
     * for the vertical margin correction.
     */
    private int calculateTooltipOffsetY(View view) {
        return (int) DisplayUtils.dpToPx(4, view.getContext());
    }

    /**
     * Hides the tooltip before detaching it. A null reference means no tooltip has been shown yet,
     * and the call does nothing.
     */
    private void closeAndRemoveTooltipView(AtomicReference<View> activeTooltipRef, ConstraintLayout constraintLayout) {
        final View tooltipView = activeTooltipRef.get();
        if (tooltipView != null) {
            tooltipView.setVisibility(View.GONE);
            constraintLayout.removeView(tooltipView);
        }
    }

    private void showSeasonDialogFragment() {
        // Shown through FragmentExt under the tag "SeasonDialogFragment" each time the stats
        // container is tapped.
        SeasonDialogFragment dialogFragment = SeasonDialogFragment.newInstanceAsSweeps(false);
        FragmentExt.show(getSupportFragmentManager(), dialogFragment, "SeasonDialogFragment");
    }

    /**
     * For a guest, it puts auth_extra = 1 on the intent, which onResume hands to the tutorial view
     * and then removes. It then shows AuthFragment and stores an empty deferred click. A signed-in
     * user goes straight to the scratch card screen.
     */
    private void clickAction() {
        closeAndRemoveTooltipView(activeTooltipRef, constraintLayout);
        if (Initialize.get().getUser().isGuest()) {
            getIntent().putExtra("auth_extra", 1);
            FragmentExt.lazy(getSupportFragmentManager(), AuthFragment::newInstanceWithParams, "AuthFragment");
            if (viewModel != null) {
                viewModel.setDefferedClick(() -> {
                });
            }
        } else {
            SweepScratchCardActivity.navigateToNewScratchCards(this);
        }
    }

    /**
     * Reads the rank through a null-safe Optional chain from Initialize to the user to the rank.
     * When a rank is present, the rank group is shown and the scratch badge is refreshed. When any
     * link is missing, the rank group and the unclaimed badge are hidden.
     */
    private void renderUserRank() {
        Optional
                .ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getUserRank)
                .ifPresentOrElse(userRank -> {
                    userRankText.setText(userRank.getRankAsString());
                    rankGroup.setVisibility(View.VISIBLE);
                    UnclaimedViewState unclaimedViewState = null;
                    if (unclaimedViewModel != null && (unclaimedViewState =
                            unclaimedViewModel.getUnclaimedViewState().getValue()) != null) {
                        unclaimedViewState.getCount();
                    }
                    renderScratchCardIndicator();
                }, () -> {
                    rankGroup.setVisibility(View.GONE);
                    unclaimedTextView.setVisibility(View.GONE);
                });
    }

    /**
     * Reads the scratch count on the io scheduler and renders it on the main thread. An absent
     * value is filtered out, so nothing is emitted and the badge keeps its current state. Counts
     * above 9 show as "9+", and other counts show as they are, for example 12 gives "9+", 3 gives
     * "3" and 0 gives "0". The subscription ends at DESTROY.
     */
    private void renderScratchCardIndicator() {
        Single.fromCallable(() -> Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getScratchesSweep)
        ).filter(Optional::isPresent)
                .map(Optional::get)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(scratches -> {
                    unclaimedScratchCardTextView.setVisibility(View.VISIBLE);
                    if (scratches > 0) {
                        unclaimedScratchCardTextView.setText(String.valueOf(scratches > 9 ? "9+" : scratches));
                    } else {
                        unclaimedScratchCardTextView.setText(String.valueOf(scratches));
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * An interstitial is played only when ads are available, the session's sweep is activated and
     * the item is ready for one. In every other case the click is consumed at once.
     */
    private void onItemAdapterClicked(SweepCenterItem p) {
        progressView.setVisibility(View.GONE);

        if (AdsSwitcherUseCase.adsAvailable()) {

        if (ZalvoTixApplication.APP.session().isSweepActivated() && p.isReadyToShowInterstitial()) {
            // The bridge is created once and reused for later clicks; its listener passes on this
            // click.
            if (interstitialAdBridge == null) {
                interstitialAdBridge = new ApplovinInterstitialAdBridge(this, "YOUR_APPLOVIN_AD_UNIT_ID");
            }
            // The listener is replaced on each click so it completes the current item p. Both the
            // completed and the not-available outcomes consume the click, so the row action still
            // runs when no ad is shown.
            interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted() {
                    stopProgressAndConsumeClick(p);
                }

                @Override
                public void onAdNotAvailable() {
                    stopProgressAndConsumeClick(p);
                }
            });
            Log.d("MYTAG", "*** AD Lobby adsSwitcherConsumer");
            interstitialAdBridge.play();
        } else {
            clickConsumer(p);
        }
        } else {
            clickConsumer(p);
        }
    }

    private void stopProgressAndConsumeClick(SweepCenterItem p) {
        progressView.setVisibility(View.GONE);
        clickConsumer(p);
    }

    /**
     * A click during an active tutorial goes straight to the view model and returns before the
     * guest check, so tutorial clicks skip sign-in. A guest's click is stored as deferred while
     * AuthBegin2Fragment is shown. Any other click is forwarded at once. The session is
     * incremented after each forwarded click, but not for a deferred one.
     */
    private void clickConsumer(SweepCenterItem p) {
        closeAndRemoveTooltipView(activeTooltipRef, constraintLayout);

        if (tutorialView.isActive()) {
            if (viewModel != null) {
                viewModel.errorSubject().observe(this, err -> Log.d("TAGZZ", "click processing error"));
                viewModel.onButtonClicked(p);
            }

            ZalvoTixApplication.APP.session().activateAndIncrement();
            return;
        }
        if (Initialize.isGuest()) {
            if (viewModel != null) {
                viewModel.setDefferedClick(p);
            }

            FragmentExt.lazy(getSupportFragmentManager(), AuthBegin2Fragment::newInstance, "AuthBeginFragment");
        } else {
            if (viewModel != null) {
                viewModel.onButtonClicked(p);
            }
            ZalvoTixApplication.APP.session().activateAndIncrement();
        }
    }

    /**
     * A simple cannot-connect dialog used after a failed Facebook sign-in; both dismissing and
     * cancelling only close it.
     */
    protected void renderNetworkErrorPopup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_cant_connect)
                .setMessage(R.string.dialog_message_cant_connect)
                .setNegativeButton(R.string.dialog_accept, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                })
                .show();
    }



    @Override protected void onPause() {
        super.onPause();

        // Lets the tutorial view react to the pause; its click subscription from onResume also
        // ends at PAUSE.
        tutorialView.onPause();
    }

    /**
     * Refreshes both view models, removes any tooltip, and passes auth_extra to the tutorial view.
     * The value is 1 if clickAction or onConnectNowClicked set it, and 0 otherwise. The extra is
     * then removed, so each value is delivered only once.
     */
    @Override protected void onResume() {
        super.onResume();

        if (viewModel != null) {
            viewModel.refreshUi();
        }
        if (unclaimedViewModel != null) {
            unclaimedViewModel.refreshUi();
        }

        closeAndRemoveTooltipView(activeTooltipRef, constraintLayout);


        FragmentManager fm = getSupportFragmentManager();

        tutorialView.onResume(fm, getIntent().getIntExtra("auth_extra", 0));
        getIntent().removeExtra("auth_extra");
        // Resubscribed on every resume and bound to PAUSE, so only one subscription to tutorial
        // clicks is live at a time.
        tutorialView.clicks()
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .doOnNext(unit -> tutorial2ClaimFlowController.renderUnclaimedTutorial(this))
                .subscribe();

    }

    /**
     * Auth callbacks.
     */

    @Override
    public void onConnectWithFacebook(boolean withExtraParams, boolean withSubsParams) {
        // Fragment changes are skipped once the state is saved, because committing them then would
        // throw; the login itself still starts.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            FragmentExt.hideFragmentBy(fragmentManager, "AUTH_WAY_CHOOSER");
        }
        authWithFacebookInternal(withExtraParams,withSubsParams);
    }

    /**
     * Initializes the Facebook SDK and activates app events only the first time; later calls see
     * isInitialized and do nothing.
     */
    private void facebookInitialization() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            AppEventsLogger.activateApp(getApplication());
        }
    }

    /**
     * Any active token is logged out first, so every call starts a fresh login. A new callback is
     * registered on each call. The login result comes back through onActivityResult to
     * callbackManager. On success, progress stays visible while updateFacebook exchanges the
     * token. On cancel or error, progress is hidden and the intent action is cleared.
     */
    void authWithFacebookInternal(final boolean withExtraParams, final boolean withSubsParams) {
        facebookInitialization();
        if (withExtraParams && !getSupportFragmentManager().isStateSaved()) {
            FragmentExt.hideFragmentBy(getSupportFragmentManager(), "AuthFragment");
        }
        if (AccessToken.isCurrentAccessTokenActive()) {
            progressView.setVisibility(View.VISIBLE);
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                progressView.setVisibility(View.VISIBLE);
                updateFacebook(loginResult.getAccessToken(), withExtraParams, withSubsParams);
            }

            @Override
            public void onCancel() {
                progressView.setVisibility(View.GONE);
                getIntent().setAction(null);
            }

            @Override
            public void onError(FacebookException error) {
                progressView.setVisibility(View.GONE);
                getIntent().setAction(null);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * After mobile sign-in, it closes open dialogs if the state allows, replays the click stored
     * while the user was a guest, and increments the session.
     */
    @Override
    public void onMobileAuthComplete() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            SlotsActivity.dismissAllDialogs(fm);
        }
        if (viewModel != null) {
            viewModel.consumeDefferedClick();
        }
        ZalvoTixApplication.APP.session().activateAndIncrement();
    }

    @Override
    public void onMobileAuthSubsComplete() {
    }

    /**
     * Shows the account dialog only when none is already attached under "MY_ACCOUNT", so repeated
     * taps do not stack dialogs.
     */
    @Override
    public void onConnectWithMobile(boolean withExtraParams, boolean withSubsParams) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        DialogFragment myAccount = (DialogFragment) fm.findFragmentByTag("MY_ACCOUNT");
        if (myAccount == null) {
            InstrumentedUtil.trackAnalytics("My Account_Click");
            myAccount = MyAccountBaseDialogFragment.newInstance(true, true, withSubsParams);
            myAccount.showNow(fm, "MY_ACCOUNT");
        }
    }

    /**
     * Detaches the adapter and layout manager and drops both view models. Handlers that may still
     * run afterwards check viewModel for null.
     */
    @Override
    protected void onDestroy() {
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView = null;

        unclaimedViewModel.onDestroy();
        unclaimedViewModel = null;
        viewModel.onDestroy();
        viewModel = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the Facebook callback manager so that the callback registered in
        // authWithFacebookInternal receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposes any earlier auth exchange, so only the latest token's request renders a result.
     * Subscribing closes open dialogs and shows progress, and every terminal event or a dispose
     * hides it again.
     */
    private void updateFacebook(final AccessToken accessToken,  final boolean withParams, final boolean withSubs) {
        if (facebookDispose != null && !facebookDispose.isDisposed()) {
            facebookDispose.dispose();
        }
        final FacebookAuthController authController =
                new FacebookAuthController(
                        RetrofitApiFactory.create(FacebookApi.class),
                        new FacebookAuthLogger.FacebookAuthLoggerImpl(),
                        Schedulers.io()
                );

        facebookDispose =
                authController.observe(this, accessToken)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            FragmentManager fm = getSupportFragmentManager();
                            if (!fm.isStateSaved()) {
                                SlotsActivity.dismissAllDialogsWithCheckStateSaved(fm);
                            }
                            progressView.setVisibility(View.VISIBLE);
                        })
                        .doOnSuccess(s -> progressView.setVisibility(View.GONE))
                        .doOnComplete(() -> progressView.setVisibility(View.GONE))
                        .doOnError(t -> progressView.setVisibility(View.GONE))
                        .doOnDispose(() -> progressView.setVisibility(View.GONE))
                        .subscribe(this::renderSuccessFacebookState, this::renderFailureFacebookState);
    }

    /**
     * Logs the failure message to Firebase Analytics, logs out any active token so the next
     * attempt starts clean, and shows the cannot-connect popup.
     */
    private void renderFailureFacebookState(final Throwable throwable) {
        progressView.setVisibility(View.GONE);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("black_sweep_stakes", "error branch" + throwable.getMessage());
        mFirebaseAnalytics.logEvent("FbAuthErr", bundle);

        if (AccessToken.isCurrentAccessTokenActive()) {
            LoginManager.getInstance().logOut();
        }
        renderNetworkErrorPopup();
    }

    /**
     * A status code of "FAILURE", compared without case, hides progress. Only the two over-limit
     * error codes open a dialog; any other failure code ends there. Any non-failure status replays
     * the deferred click and increments the session.
     */
    private void renderSuccessFacebookState(Status it) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("black_sweep_stakes", "success branch");
        mFirebaseAnalytics.logEvent("FbAuthOk", bundle);

        if ("FAILURE".equalsIgnoreCase(it.getStatusCode())) {
            progressView.setVisibility(View.GONE);
            String errorCode = it.getErrorCode();
            if ("OVER_LIMIT_DEVICES".equalsIgnoreCase(errorCode)) {
                showOverDeviceLimit();
            } else if ("OVER_LIMIT_USERS".equalsIgnoreCase(errorCode)) {
                showOverUserLimit();
            }
        } else {
            if (viewModel != null) {
                viewModel.consumeDefferedClick();
            }
            ZalvoTixApplication.APP.session().activateAndIncrement();
        }
    }

    /**
     * Refreshes the unclaimed count and the scratch badge whenever a dialog reporting here is
     * dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (unclaimedViewModel != null) {
            unclaimedViewModel.refreshUi();
        }
        renderScratchCardIndicator();
    }

    /**
     * Removes the dialog stored under "OVER_LIMIT"; with a saved state or no such dialog, nothing
     * happens.
     */
    @Override
    public void onOkClick() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        OverLimitDialogFragment overLimitDialogFragment = (OverLimitDialogFragment) fm.findFragmentByTag("OVER_LIMIT");
        if (overLimitDialogFragment != null) {
            progressView.setVisibility(View.GONE);
            fm.beginTransaction().remove(overLimitDialogFragment).commit();
        }
    }

    @Override
    public void onConnectNowClicked() {
        // Takes the same sign-in route as a guest tap in clickAction, including the auth_extra
        // value that onResume later consumes.
        getIntent().putExtra("auth_extra", 1);
        FragmentExt.lazy(getSupportFragmentManager(), AuthFragment::newInstanceWithParams, "AuthFragment");
    }

    @Override
    public void onDismissClicked() {
        // Dismissing the auth prompt still replays the deferred click and increments the session,
        // so the tapped row action runs without sign-in.
        SlotsActivity.dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
        if (viewModel != null) {
            viewModel.consumeDefferedClick();
        }
        ZalvoTixApplication.APP.session().activateAndIncrement();
    }

    @Override
    public void updateUser() {

    }

    /**
     * Both over-limit dialogs are added under the same "OVER_LIMIT" tag, so onOkClick finds
     * whichever one is shown.
     */
    public void showOverDeviceLimit() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        OverLimitDialogFragment dialog =
                OverLimitDialogFragment.newInstance(R.string.oops, R.string.youve_reached_maximum_of_5_devices, R.string.ok);
        fm.beginTransaction().add(dialog, "OVER_LIMIT").commit();
    }

    public void showOverUserLimit() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        OverLimitDialogFragment dialog =
                OverLimitDialogFragment.newInstance(R.string.oops, R.string.youv_reached_maximum_of_5_users, R.string.ok);
        fm.beginTransaction().add(dialog, "OVER_LIMIT").commit();
    }

    @Override
    public void close() {
        // Do nothing.
    }

    @Override
    public void authWithFacebook(boolean withExtraParams, boolean withSubsParams) {
        // Do nothing.
    }

    /**
     * The state is checked before building the dialog, inside each button and again before showing
     * it, so no dialog action runs after the state is saved or while finishing. The dialog cannot
     * be cancelled, so the user must choose. Cancel closes the activity. Retry shows progress and
     * refreshes, and the new result comes back through the view state observer.
     */
    private void showNetworkErrorDialog() {
        if (getSupportFragmentManager().isStateSaved() || isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Network Connection Error");
        builder.setMessage("Internet is required. Please Retry.");
        builder.setNegativeButton(
                "Cancel",
                (dialog, which) -> {
                    if (getSupportFragmentManager().isStateSaved() || isFinishing()) {
                        return;
                    }

                    dialog.dismiss();
                    finish();
                }
        );

        builder.setPositiveButton(
                "Retry",
                (dialog, which) -> {
                    if (getSupportFragmentManager().isStateSaved() || isFinishing()) {
                        return;
                    }

                    dialog.dismiss();
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    if (viewModel != null) {
                        viewModel.refreshUi();
                    }
                });

        if (getSupportFragmentManager().isStateSaved() || isFinishing()) {
            return;
        }

        builder.create().show();
    }
}
