/*
 * Runs the game lobby screen, which shows the heart count, a refill countdown and buttons to start
 * a game, watch a rewarded video, buy hearts or an ad-free month, and open the sweepstakes.
 * onCreate binds the views and the billing view model, then observes two view-state streams from
 * GameLauncherViewModel; every emitted state redraws the hearts text, the timer and the rewarded
 * button, and may play a lobby interstitial. The intent extras "paused" and "ads_requested" carry
 * state between emissions and lifecycle callbacks, so the interstitial plays at most once per
 * intent. onResume asks the view model to refresh, and the dialog callbacks at the bottom route
 * into purchase flows or the rewarded video.
 */
package net.zalvotix.androidresub.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.ads.ApplovinInterstitialAdBridge;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.billing.BillingModule;
import net.zalvotix.androidresub.billing.BillingViewModel;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.game.di.GameModule;
import net.zalvotix.androidresub.game.domain.GameLauncherViewModel;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.sweeps.SweepTextAnimator;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.util.RxLogger;

public class GameLauncherActivity extends RxBaseSlotsActivity implements
        GameOopsDialogFragment.Callback,
        MoreHeartsDialogFragment.Callback {

    private GameLauncherViewModel viewModel;
    private View moreHeartsContainer;
    private View moreHeartsWithText;
    private View moreHeartsWithoutText;
    private View progressView;
    private View startGameView;
    private View adsPlusView;
    private View moreHeart;
    private View moreHeartsText;
    private View heartProgressView;
    private Group adsFreeGroup;
    private View containerView;
    private View progressContainer;
    private GamePrefs prefs;
    /**
     * Holds the current refill-timer subscription; it starts empty so the first dispose() in the
     * view-state observer does nothing.
     */
    private Disposable disposable = Disposables.empty();
    /**
     * Cleared on every rewarded-video request.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ApplovinBridge adBridge;

    private BillingViewModel billingInAppViewModel;
    /**
     * Cleared before each lobby interstitial play.
     */
    private CompositeDisposable interstitialCompositeDisposable = new CompositeDisposable();
    private ApplovinInterstitialAdBridge interstitialAdBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        viewModel = GameModule.provideGameLauncherViewModel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_launcher);
        containerView = findViewById(R.id.container);

        prefs = GameModule.providePrefs(getApplicationContext());
        // Records when the lobby opened; onBackPressed removes this mark again.
        prefs.gameDidOpen(System.currentTimeMillis());

        progressContainer = findViewById(R.id.progress_container);
        billingInAppViewModel = BillingModule.provideInAppBillingViewModelGame(
                GameLauncherActivity.this,
                getLifecycle());

        // Each billing result goes to updateValuesAndPopups, which hides the ad-free offer only on
        // an OK response.
        billingInAppViewModel.billingSubject().observe(this, this::updateValuesAndPopups);

        View matchAdsProgressContainer = findViewById(R.id.match_ads_button_progress_container);
        View moreHeartsDisabled = findViewById(R.id.more_hearts_disabled);

        // The disabled rewarded button is the one shown at three or more hearts; tapping it resets
        // the button's progress look and shows the "not available" alert.
        moreHeartsDisabled.setOnClickListener(v -> {
            hideProgressOnMoreHeartsButton();
            showRewardedNotAvailable();
        });

        moreHeart = findViewById(R.id.more_hearts_bage);
        moreHeartsText = findViewById(R.id.turn_off_text);
        heartProgressView = findViewById(R.id.hearts_progress);
        adsFreeGroup = findViewById(R.id.turn_off_ads);
        // Hidden until a view state reports that ads are available.
        adsFreeGroup.setVisibility(View.GONE);
        adsPlusView = findViewById(R.id.hearts_plus);
        View turnOffAds = findViewById(R.id.disable_ads_container2);
        // Starts the purchase flow for the ad-free monthly product, tagged with the store as its
        // source.
        turnOffAds.setOnClickListener((view) ->
                billingInAppViewModel.initiatePurchaseFlow("m16_ad_free_month",
                        new DeveloperPayload(PurchaseSource.STORE)));

        Group timerGroup = findViewById(R.id.timer_group);
        TextView diamondsTextView = findViewById(R.id.hearts);
        TextView timerTextView = findViewById(R.id.timer);
        // The same colour is passed twice to the timer animation below.
        @ColorInt int defaultColor = ContextCompat.getColor(this, R.color.sweep_rank_yellow);

        // Shows the hearts spinner only while a rewarded request is in progress.
        viewModel.rewardedViewState().observe(
                this,
                viewState -> {
                    heartProgressView.setVisibility(
                            viewState.isInProgress() ? View.VISIBLE : View.GONE);
                }
        );

        viewModel.viewState().observe(
                this,
                viewState -> {
                    boolean adsAvailable = viewState.isAdsAvailable();
                    adsFreeGroup.setVisibility(adsAvailable ? View.VISIBLE : View.GONE);
                    // Stores the ads flag in prefs on every emission, before the interstitial
                    // decision below.
                    prefs.enabled(adsAvailable);

                    // Three outcomes: no ads hides the progress overlay; the first launch only
                    // marks itself done and shows no ad; any later launch may play the
                    // interstitial.
                    if (!adsAvailable) {
                        progressContainer.setVisibility(View.GONE);
                    } else if (prefs.isFirstLaunch()) {
                        prefs.updateFirstLaunch();
                        progressContainer.setVisibility(View.GONE);
                    } else {
                        // The interstitial is shown only once, not again after returning from pause
                        boolean isPaused = getIntent().getBooleanExtra("paused", false);
                        boolean isRequested = getIntent().getBooleanExtra("ads_requested", false);
                        // Example: on the first state, both extras are false, so the ad plays and
                        // "ads_requested" becomes true; a later state in the same activity, or one
                        // after onPause has set "paused", hides the overlay instead.
                        if (isPaused || isRequested) {
                            progressContainer.setVisibility(View.GONE);
                        } else {
                            subscribeOnInterstitialVideoOnGameOpen();

                            // The bridge is created on the first play and reused after that, so
                            // its listener is set only once.
                            if (interstitialAdBridge == null) {
                                interstitialAdBridge = new ApplovinInterstitialAdBridge(
                                        GameLauncherActivity.this,
                                        "YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID");
                                interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onAdNotAvailable() {
                                    }

                                    @Override
                                    public void onStart() {
                                    }
                                });
                            }
                            Log.d("MYTAG", "*** AD Lobby adsSwitcherConsumer");
                            interstitialAdBridge.play();
                            // Marks the intent so later emissions skip the play branch.
                            getIntent().putExtra("ads_requested", true);
                        }
                    }

                    // getDiamonds returns the count as text, for example 2 becomes "2".
                    diamondsTextView.setText(viewState.getDiamonds());

                    // Plays a scale pulse on the count for each emission; the subscription ends at
                    // the next PAUSE.
                    SweepTextAnimator.scaleAnimation(diamondsTextView)
                            .compose(bindUntilEvent(ActivityEvent.PAUSE))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    RxLogger.empty(),
                                    RxLogger.throwable("4")
                            );

                    // Disposes the previous countdown before a new one may start, so only one
                    // timer writes to timerTextView at a time.
                    disposable.dispose();
                    // A zero or negative refill time means no countdown, and the timer group goes
                    // invisible but keeps its layout space.
                    if (viewState.getNextDiamondInMillis() > 0) {
                        disposable = SweepTextAnimator.timerAnimation(
                                timerTextView,
                                defaultColor,
                                defaultColor,
                                viewState.getNextDiamondInMillis(),
                                false,
                                true,
                                true
                        )
                                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> timerGroup.setVisibility(View.VISIBLE))
                                .subscribe(
                                        viewModel::init,
                                        RxLogger.throwable("3")
                                );
                    } else {
                        timerGroup.setVisibility(View.INVISIBLE);
                    }

                    // At three or more hearts the rewarded button is swapped for its disabled
                    // twin; for example, 2 hearts keeps the active button and 3 disables it.
                    if (viewState.getDiamondsInt() >= 3){
                        matchAdsProgressContainer.setVisibility(View.INVISIBLE);
                        moreHeartsDisabled.setVisibility(View.VISIBLE);
                        moreHeartsWithText.setVisibility(View.INVISIBLE);
                        moreHeart.setVisibility(View.INVISIBLE);
                    } else {
                        matchAdsProgressContainer.setVisibility(View.VISIBLE);
                        moreHeartsDisabled.setVisibility(View.INVISIBLE);
                        moreHeartsWithText.setVisibility(View.VISIBLE);
                        moreHeart.setVisibility(View.VISIBLE);
                    }
                }
        );

        progressView = findViewById(R.id.empty_progress);
        moreHeartsWithoutText = findViewById(R.id.match_ads_button_empty);
        // The view-state observer above reads moreHeartsWithText, so it can only run safely after
        // this assignment.
        moreHeartsWithText = findViewById(R.id.more_hearts);
        moreHeartsContainer = findViewById(R.id.more_hearts_container);
        moreHeartsWithText.setOnClickListener(this::moreHearts);
        startGameView = findViewById(R.id.start_game_container);
        startGameView.setOnClickListener(this::navigateGame);
        View sweepView = findViewById(R.id.sweep_container);
        sweepView.setOnClickListener(this::navigateSweepstakes);
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this::backpressed);

        View disableAdsView = findViewById(R.id.disable_ads_container);
        // Both this container and the lives background open the hearts purchase popup.
        disableAdsView.setOnClickListener(view -> showMoreHeartsPopup());

        View livesBg = findViewById(R.id.lives_bg);
        livesBg.setOnClickListener(view -> showMoreHeartsPopup());
    }

    /**
     * Opens the hearts purchase dialog under the tag "PurchaseDialogFragment"; its product buttons
     * call back into onLeftProductClicked and onRightProductClicked.
     */
    private void showMoreHeartsPopup() {
        MoreHeartsDialogFragment moreHeartsDialogFragment = MoreHeartsDialogFragment.newInstance();
        moreHeartsDialogFragment.show(getSupportFragmentManager(), "PurchaseDialogFragment");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the flag before calling super so it is part of the saved bundle.
        outState.putBoolean("ads_render", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Empties the interstitial composite before each lobby play; addAll with no arguments adds
     * nothing.
     */
    private void subscribeOnInterstitialVideoOnGameOpen() {
        interstitialCompositeDisposable.clear();
        interstitialCompositeDisposable.addAll();
    }

    @Override
    public void onMoreHearsClicked() {
        requestRewardedVideo();
    }

    /**
     * Any response code other than OK leaves the ad-free offer as it is.
     */
    private void updateValuesAndPopups(BillingResult billingResult) {
        final int response = billingResult.getResponseCode();
        if (response == BillingClient.BillingResponseCode.OK) {
            adsFreeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The rewarded request starts only when the click animation ends.
     */
    private void moreHearts(View v) {
        StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                requestRewardedVideo();
            }
        });
    }

    /**
     * Creates the rewarded bridge on first use, replaces its listener on every call with one that
     * only logs the outcome, then shows the ad for the current user id.
     */
    private void requestRewardedVideo() {
        compositeDisposable.clear();
        compositeDisposable.addAll();

        if (adBridge == null) {
            adBridge = new ApplovinBridge(this, ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT);
        }

        adBridge.setListener(new AdBridge.Listener() {
            @Override
            public void onAddNotAvailable() {
                Log.d("GameLauncher", "Reward onAddNotAvailable");
            }

            @Override
            public void onAvailable() {
                Log.d("GameLauncher", "Reward onAvailable");
            }

            @Override
            public void onCanceled() {
                Log.d("GameLauncher", "Reward OnCancel");
            }

            @Override
            public void onCompleted() {
                Log.d("GameLauncher", "Reward onCompleted");
            }
        });

        if (adBridge == null) {
            adBridge = new ApplovinBridge(this, ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT);
            adBridge.setListener(new AdBridge.Listener() {
                @Override
                public void onAddNotAvailable() {
                    Log.d("GameLauncher", "Reward onAddNotAvailable");
                }

                @Override
                public void onAvailable() {
                    Log.d("GameLauncher", "Reward onAvailable");
                }

                @Override
                public void onCanceled() {
                    Log.d("GameLauncher", "Reward OnCancel");
                }

                @Override
                public void onCompleted() {
                    Log.d("GameLauncher", "Reward onCompleted");
                }
            });
        }
        adBridge.show(InitializeUtil.getUserId());
    }

    /**
     * Puts the rewarded button into its busy look: the text button becomes the empty one with a
     * spinner, and the container stops taking clicks; hideProgressOnMoreHeartsButton undoes each
     * of these steps.
     */
    private void progressOnMoreHeartsButton() {
        moreHeartsWithText.setVisibility(View.INVISIBLE);
        moreHeartsContainer.setClickable(false);
        moreHeartsWithoutText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        moreHeartsText.setVisibility(View.GONE);
    }

    private void hideProgressOnMoreHeartsButton() {
        moreHeartsWithText.setVisibility(View.VISIBLE);
        moreHeartsContainer.setClickable(true);
        moreHeartsWithoutText.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.GONE);
        moreHeartsText.setVisibility(View.VISIBLE);
    }

    /**
     * After the click animation, reads the latest view state; if there is none, nothing happens.
     */
    private void navigateGame(View v) {
        StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GameLauncherViewState viewState = viewModel.viewState().getValue();
                if (viewState != null) {
                    long diamonds = viewState.getDiamondsInt();
                    // Only an exact count of zero opens the no-hearts dialog; any other count
                    // starts the game with the state's table type.
                    if (diamonds == 0) {
                        GameOopsDialogFragment dialogFragment = GameOopsDialogFragment.noHearts();
                        // Showing a dialog after the state has been saved would throw, so the
                        // dialog is silently skipped then.
                        if (!getSupportFragmentManager().isStateSaved()) {
                            dialogFragment.show(
                                    getSupportFragmentManager(),
                                    "GameOopsDialogFragment"
                            );
                        }
                    } else {
                        Intent intent = new Intent(GameLauncherActivity.this, GameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("table_type_extra", viewState.getTableType());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Looks the alert up by tag first so repeated taps do not stack copies; showNow adds it at
     * once, so an immediate second tap finds it.
     */
    private void showRewardedNotAvailable() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        AlertDialogFragment fragment = (AlertDialogFragment) fragmentManager
                .findFragmentByTag("REWARDED_VIDEO_NOT_AVAILABLE");

        if (fragment == null) {
            AlertDialogFragment.newInstance(
                    R.string.rewarded_video_not_available,
                    R.string.no_videos_are_available_at_this_time
            ).showNow(
                    fragmentManager,
                    "REWARDED_VIDEO_NOT_AVAILABLE"
            );
        }
    }

    private void navigateSweepstakes(View v) {
        StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Intent intent = new Intent(
                        GameLauncherActivity.this,
                        BlackSweepstakesScheduleActivity.class
                );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * finish() here skips onBackPressed, so the open mark in prefs is not removed on this path.
     */
    private void backpressed(View v) {
        StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pulls fresh user data on every resume, which drives a new view-state emission.
        viewModel.refreshUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refill countdown, in case it outlives the PAUSE binding.
        disposable.dispose();
    }

    @Override
    public void onBackPressed() {
        // Clears the open mark recorded in onCreate before the default back handling.
        prefs.removeGameDidOpen();
        super.onBackPressed();
    }

    @Override
    public void onLeftProductClicked() {
        billingInAppViewModel.initiatePurchaseFlow("m16_hearts_7.99", new DeveloperPayload(PurchaseSource.STORE));
    }

    @Override
    public void onRightProductClicked() {
        billingInAppViewModel.initiatePurchaseFlow("m16_hearts_4.99", new DeveloperPayload(PurchaseSource.STORE));
    }

    @Override
    public void onBuyHeartsClicked() {
        showMoreHeartsPopup();
    }

    @Override
    public void onFinishGameClicked() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the next view state know the activity was paused, so it won't replay the
        // interstitial.
        getIntent().putExtra("paused", true);
    }
}
