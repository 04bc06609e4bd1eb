/*
 * Runs the lobby screen. When no Initialize data is cached it sends the user back to
 * LaunchActivity; otherwise it builds the HUD, the game grid and the bonus, season, referral and
 * ad features around that shared data. onCreate wires the view models and the layout. onResume
 * restarts the lobby loader, whose result showLobbyData turns into a two-row grid, and a
 * one-second runnable on onlyHandler keeps the level-progress text current until onPause.
 * doUpdateValues fetches server values off the main thread and, back on it, chooses between the
 * mega-bonus flow, reopening a chosen instant-win game, and a lobby popup with fly-in counter
 * animations. Clicks, dialogs and activity results meet in shared fields such as checkedGameState
 * and the delayed-message handler mHandler, and many fragment steps check isStateSaved first.
 */
package net.zalvotix.androidresub.lobby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;
import com.safedk.android.utils.Logger;
import com.tapr.sdk.TapResearch;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.LobbyBillboards.LobbyBillboardsController;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.ads.AdsSwitcherUseCase;
import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.ads.ApplovinInterstitialAdBridge;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.black.BlackNavigator;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.auth.AuthBeginFragment;
import net.zalvotix.androidresub.lobby.auth.AuthCallback;
import net.zalvotix.androidresub.lobby.auth.AuthEndFragment;
import net.zalvotix.androidresub.lobby.my.account.AuthFragment;
import net.zalvotix.androidresub.lobby.my.account.LogOutDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.base.MyAccountBaseDialogFragment;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.MegaBonusDataRo;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.data.MegaBonusWinRo;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusDialogFragment;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusRewardsFragment;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusViewModel;
import net.zalvotix.androidresub.megabonus.ui.schedule.ScheduleDialogFragment;
import net.zalvotix.androidresub.megabonus.ui.schedule.ScheduleItem;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.ClaimBonus;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.SubscribeState;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Graphic;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LobbyGameAd;
import net.zalvotix.androidresub.model.initialize.NextLevel;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.referral.ReferralApi;
import net.zalvotix.androidresub.referral.ReferralService;
import net.zalvotix.androidresub.referral.ReferralViewModel;
import net.zalvotix.androidresub.referral.ReferralViewModelFactory;
import net.zalvotix.androidresub.scratch_cards.ConfirmationScratchCardFragment;
import net.zalvotix.androidresub.scratch_cards.IScratchCardListener;
import net.zalvotix.androidresub.scratch_cards.ScratchCardMainFragment;
import net.zalvotix.androidresub.scratch_cards.ScratchCardsInitFragment;
import net.zalvotix.androidresub.season.SeasonDialogFragment;
import net.zalvotix.androidresub.season.SeasonModule;
import net.zalvotix.androidresub.season.SeasonViewModel;
import net.zalvotix.androidresub.season.SeasonViewState;
import net.zalvotix.androidresub.season.UnclaimedViewState;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.sweeps.button.SweepsDialogFragment;
import net.zalvotix.androidresub.sweeps.button.SweepsTextWithTimerView;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.tutorial.TutorialLobbySeasonView;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.ui.ClaimPrizeActivity;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.FriendsActivity;
import net.zalvotix.androidresub.ui.GiftsActivity;
import net.zalvotix.androidresub.ui.HotSpotWebViewActivity;
import net.zalvotix.androidresub.ui.HowItWorksActivity;
import net.zalvotix.androidresub.ui.LeaderboardActivity;
import net.zalvotix.androidresub.ui.LegalStuffActivity;
import net.zalvotix.androidresub.ui.MegaBonusActivity;
import net.zalvotix.androidresub.ui.SecondFacebookLoginActivity;
import net.zalvotix.androidresub.ui.SettingsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;
import net.zalvotix.androidresub.ui.TransactionsActivity;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.fragments.DialogTutorial;
import net.zalvotix.androidresub.ui.fragments.InstantWinDialog;
import net.zalvotix.androidresub.ui.fragments.LoadingGameDialog;
import net.zalvotix.androidresub.ui.fragments.MyEntriesFragment;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.loader.LobbyLoader;
import net.zalvotix.androidresub.ui.loader.MyEntriesDataLoader;
import net.zalvotix.androidresub.ui.util.ErrorMessages;
import net.zalvotix.androidresub.ui.util.FragmentUtils;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.FragmentExt;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.MemoryUtils;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.RxLogger;
import net.zalvotix.androidresub.util.Util;

import org.joda.time.LocalDateTime;

/**
 * Besides being the presenter's View, the activity is the callback target for the scratch-card,
 * auth, My Entries, mega-bonus, schedule, instant-win and tutorial fragments and for both loaders,
 * so those components reach back into it through the interfaces listed here; the presenter itself
 * is kept across configuration changes through onRetainCustomNonConfigurationInstance.
 */
@SuppressWarnings({"unchecked", "ConstantConditions", "deprecation"})
public class LobbyActivity extends SlotsActivity<LobbyContract.Presenter> implements IScratchCardListener, IValuesUpdater, LoaderManager.LoaderCallbacks<Object>, ConfirmationScratchCardFragment.AnimationListener, ScratchCardsInitFragment.RelaunchListener, AuthCallback, AuthEndFragment.Callback, MyEntriesFragment.Listener, LobbyContract.View, MegaBonusDialogFragment.Callback, ScheduleDialogFragment.Callback, InstantWinDialog.Callback, DialogInterface.OnDismissListener, DialogTutorial.DismissCallback {

    // Also the screen name that logPageView sends to the analytics tracker.
    private static final String TAG = "LobbyActivity";
    // Set to true on the MegaBonusActivity intent when the mega-bonus observer gets update values
    // but no mega-bonus data, so that screen starts with only the daily-bonus payload.
    public static final String RENDER_ONLY_BONUS_POPUP_EXTRA = "RENDER_ONLY_BONUS_POPUP_EXTRA";

    // Static, so it counts onCreate calls for the whole process; the post-increment test in
    // onCreate logs the end-of-loading event only when it reads 0, that is for the first lobby of
    // the process and not for later recreations.
    public static int countRunLobbyOnCreate = 0;
    // Static as well, so once the initialization-popup branch of doUpdateValues sets it, that
    // branch stays closed until the process restarts.
    static boolean isGetPromo;
    // Written true in onStop unless a daily bonus flow is under way; the entry-time doUpdateValues
    // calls read it and send LOBBY_RETURN when it is true, LOBBY_ENTER when it is false or absent.
    public static final String PREF_KEY_VISITED_LOBBY_YET = "PREF_KEY_VISITED_LOBBY_YET";
    // The two ids onCreateLoader accepts; any other id throws UnsupportedOperationException there,
    // and onLoadFinished switches on the same values.
    private static final int MY_ENTRIES_LOADER_ID = 2;
    private static final int LOBBY_LOADER_ID = 1;
    // Fragment tags that are looked up before adding, so showLogOutDialog and showLoggedOut never
    // add a second copy of their dialog.
    private static final String LOG_OUT_DIALOG_TAG = "LOG_OUT_DIALOG";
    private static final String YOU_ARE_A_GUEST_DIALOG_TAG = "YOU_ARE_A_GUEST_DIALOG";


    // Bonus type codes matching the BonusType annotation. getDestinationView sends ENTRY to the
    // entries frame and any other code to the tokens frame; animateCoinsViewBouncing bounces the
    // tokens frame only for TOKEN and the entries frame for every other code.
    public static final int FREE_SPINS = 2;
    public static final int ENTRY = 0;
    public static final int TOKEN = 1;

    // Intent extras handed to MegaBonusActivity by the mega-bonus observer: the wheel position,
    // the win type as an enum ordinal, and the amount and multiplier taken from the
    // MegaBonusWinRo.
    public static final String BONUS_POSITION_EXTRA = "BONUS_POSITION_EXTRA";
    public static final String BONUS_TYPE_ORDINAL_EXTRA = "BONUS_TYPE_ORDINAL_EXTRA";
    public static final String BONUS_AMOUNT_EXTRA = "BONUS_AMOUNT_EXTRA";
    public static final String BONUS_MULTIPLIER_EXTRA = "BONUS_MULTIPLIER_EXTRA";

    // Boolean extras read from the starting intent. The first makes the built lobby open My
    // Entries, and the ENTRIES ad action restarts the lobby with it. The second opens the
    // scratch-card board. The third, on a fresh start by a guest, lets the registration popup
    // show.
    public static final String IS_NEED_SHOWMY_ENTIRES_SCREEN = "IS_NEED_SHOWMY_ENTIRES_SCREEN";
    public static final String SHOW_SCRATCH_CARD_BOARD = "SHOW_SCRATCH_CARD_BOARD";
    public static final String LAUNCHED_FROM_LAUNCHER_PARAM = "LAUNCHED_FROM_LAUNCHER";


    // Rewarded-video bridge for the bonus speed-ups. showAdForType builds it on first use together
    // with its listener, onSpeedUpNotAvailable disposes it, and onStop disposes it when the
    // activity finishes.
    private ApplovinBridge adBridge;

    // Source-retention marker that lets lint check that an int holds TOKEN, ENTRY or FREE_SPINS;
    // it has no effect at run time.
    @IntDef({TOKEN, ENTRY, FREE_SPINS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BonusType {
    }

    // Screen metrics filled in onCreate(Initialize). afterCreate widens the background image to
    // 105% of widthPixels, so a 1080 px screen gives a 1134 px wide image for the parallax to
    // scroll.
    DisplayMetrics metrics;
    ImageView backgroundImage;
    TextView lobbyUserText;
    private TextView mTokensValue;
    private TextView mEntriesValue;
    private TextView mScratchCardsButton;
    private View mBackgroundSparkleHolder;
    // Last result delivered by the lobby loader; showLobbyData is fed from it.
    LobbyLoader.Result lobbyLoaderResult;
    // Width of the parent of the most recently fitted game icon, written after each icon loads in
    // showLobbyData; with many tiles, the last one to finish sets the value.
    int gameIconWidth = 0;

    // Created anew in afterResume on each resume when sound is on, and released and cleared in
    // onPause so no player outlives the visible lobby.
    MediaPlayer musicPlayer;
    // Sparkle animation bound to the background; unbindBackgroundSparkleAnimation stops it and
    // drops its frame callbacks.
    private AnimationDrawable drw;
    // Created by the one-shot pre-draw listener; its pending work is cancelled in onPause and it
    // is unbound from the activity in onDestroy.
    private LobbyBillboardsController lobbyBillboardsController;

    // Badge view found in afterCreate and refreshed whenever the tokens or the club tier change.
    private BageView bageView;

    // Install-referrer connection opened in onCreate; it is ended after a successful read and
    // again in onDestroy.
    private InstallReferrerClient referrerClient;

    // Shown and hidden together with the center progress bar by showProgressBarInCenter.
    private View blockMask;
    private ConstraintLayout entriesFrame;
    private ConstraintLayout tokensFrame;
    // The level-progress runnable built in afterResume. It reposts itself every second only while
    // this field is non-null, and onPause both removes the queued post and clears the field.
    private Runnable heroSwapTimer;
    private View mClassicGameFrame;
    private View mPremiumGameFrame;
    private ImageView mIwIconClassic;
    private ImageView mIwIconPremium;
    private View playerClubContainer;
    private ImageView playerClubTextImageView;
    private View seasonContainer;
    private SweepsTextWithTimerView timerView;
    private SeasonViewModel viewModel;
    // Limits the timer's relayout of the entries counter to its first two ticks. It is never reset
    // here, so later resumes of the same instance skip that step.
    private int updatedEntriesCounterInHeroTimer = 0;

    // Puts the bonus coin icon into the overlay above the lobby, creating it if needed, and hides
    // the bonus label. Once the icon has a parent, a tap on the claim-bonus button goes through
    // topBarItemClick and a delayed handler message that opens the mega-bonus dialog, instead of
    // claiming the hourly bonus at once.
    private void onCollectTimerFinish() {
        if (mBonusGameIcon == null) {
            mBonusGameIcon = new ImageView(getApplicationContext());
        }
        // getParent is null only before the first attach, so the label's parent is marked selected
        // once; later calls only re-hide the label.
        if (mBonusGameIcon.getParent() == null) {
            mLobbyProgressViewHideHelper.addView(mBonusGameIcon);
            if (mBonusLabel != null) {
                View parent = (View) mBonusLabel.getParent();
                if (parent != null) {
                    parent.setSelected(true);
                }
            }
        }
        if (mBonusLabel != null) {
            mBonusLabel.setVisibility(View.INVISIBLE);
        }
    }

    // Opens the sweepstakes schedule through BlackNavigator, the same target as the sweep button
    // and the schedule rows.
    public void navigateToSweepCenter() {
        BlackNavigator.navigateToTarget(this, getSupportFragmentManager(), BlackSweepstakesScheduleActivity.class);
    }

    // Subscription to the ad switcher. It starts empty so onPause and onUserSubscriptionChanged
    // can dispose it before any subscribe has happened.
    private Disposable d = Disposables.empty();
    private final AdsSwitcherUseCase adsSwitcherUseCase = new AdsSwitcherUseCase();

    // Time in ms of the last interstitial attempt; the starting 0 lets the first call pass the
    // interval test.
    private long tAdPlayed = 0;
    private @Nullable
    InterstitialAdBridge interstitialAdBridge;
    // Set by showBoardIW. When true, the two instant-win games are shown on the big boards and
    // showLobbyData leaves them out of the grid.
    private boolean isShowIWBigBoards;

    // Hides the season tutorial overlay before any popup appears, so the two are never drawn on
    // top of each other.
    @Override
    protected void onBeforeDisplayPopup() {
        super.onBeforeDisplayPopup();
        if (tutorialLobbySeasonView != null) {
            tutorialLobbySeasonView.hide();
        }
    }

    // Runs on each ad-switcher emission. Example: last attempt at 100,000 ms and now 250,000 ms
    // gives dt 150.0, so nothing plays; at 280,000 ms dt is 180.0, the stamp moves to now and an
    // ad is requested. The stamp is taken before playing, so an ad that turns out to be
    // unavailable still starts a new interval.
    private void adsSwitcherConsumer() {
        if (!AdsSwitcherUseCase.adsAvailable())
            return; // error.

        // At most one interstitial every 180 seconds
        double dt = (System.currentTimeMillis() - tAdPlayed) / 1000.0;
        if (dt < 180.0) {
            Log.d("MYTAG", "*** AD Lobby adsSwitcherConsumer - Less Time Passed " + dt);
            return;
        } else tAdPlayed = System.currentTimeMillis();

        // The progress indicator stays on until the bridge reports start, no ad, or completion;
        // each of the three listener callbacks turns it off.
        setProgressIndicator(true);
        // The bridge and its listener are made once and reused for later plays; onStop destroys
        // the bridge when the activity finishes.
        if (interstitialAdBridge == null) {
            String adUnitId = "YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID";
            interstitialAdBridge = new ApplovinInterstitialAdBridge(LobbyActivity.this, adUnitId);

            interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                @Override
                public void onStart() {
                    setProgressIndicator(false);
                }

                @Override
                public void onAdNotAvailable() {
                    setProgressIndicator(false);
                }

                @Override
                public void onCompleted() {
                    setProgressIndicator(false);
                }
            });
        }

        // Ads are available and the interval has passed, so play one.
        Log.d("MYTAG", "*** AD Lobby adsSwitcherConsumer");
        interstitialAdBridge.play();
    }

    // Walks the ContextWrapper chain through getBaseContext until it meets an Activity. A null
    // context, or one that is not a wrapper, ends the walk with null. Activity itself extends
    // ContextWrapper, so the wrapper test does not exclude it.
    private Activity getActivity(Context c) {
        if (c == null || !(c instanceof ContextWrapper))
            return null; // break the infinite recursion

        if (c instanceof Activity) {
            return (Activity) c;
        }

        return getActivity(((ContextWrapper) c).getBaseContext());
    }


    // Acts only when no Initialize data is cached. It copies the current intent, keeping its
    // action, data and extras, points the copy at LaunchActivity, starts it and finishes the
    // lobby. With data present it does nothing.
    private void navigateToLaunchActivityWithData(Initialize initialize) {
        if (initialize == null) {
            if (getIntent() != null) {
                Intent i = new Intent(getIntent());
                i.setClass(LobbyActivity.this, LaunchActivity.class);
                startActivitySafely(this, i);
            } else {
                startActivitySafely(this, new Intent(LobbyActivity.this, LaunchActivity.class));
            }

            finish();
        }
    }

    // Called when a dialog the lobby listens to closes; the season view is refreshed and the
    // server values are requested again as a lobby return.
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (viewModel != null) {
            viewModel.refreshUi();
        }

        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
    }

    // The data check runs before super.onCreate, so a missing Initialize already queues the launch
    // screen. The rest of the method still runs, and its steps that need the data check initialize
    // != null first.
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Initialize initialize = Initialize.get();
        navigateToLaunchActivityWithData(initialize);

        super.onCreate(savedInstanceState);
        // The presenter sees the starting intent only when data exists; onNewIntent passes later
        // intents without this check.
        if (initialize != null) {
            presenter.onNewIntent(getIntent());
        }

        // Whenever the referral live data emits, values are requested: as a lobby return once the
        // visited flag is set, and as an entry before that.
        reffererViewModel = new ReferralViewModelFactory(DataModule.provideRepo(), new ReferralService.Impl(RetrofitApiFactory.create(ReferralApi.class), Schedulers.io()), Schedulers.io()).create(ReferralViewModel.class);
        reffererViewModel.getReferredLiveData().observe(this, (_isReferred) -> {
            doUpdateValues(ZalvoTixApplication.APP.getAppPreferences().getBoolean(PREF_KEY_VISITED_LOBBY_YET, false)
                    ? Constants.UpdateValuesEvents.LOBBY_RETURN : Constants.UpdateValuesEvents.LOBBY_ENTER);
        });

        // A dynamic link in the starting intent yields the referring id, which is stored through
        // the referral view model.
        new FirebaseDynamicLinksController(DataModule.provideRepo().userId()).parseFirebaseDeepLink(this, getIntent(), referredId -> {
            reffererViewModel.createOrUpdateReferrer(referredId);
        });


        reffererService = new ReferralService.Impl(RetrofitApiFactory.create(ReferralApi.class), Schedulers.io());

        // Reads the install referrer once. On OK, the whole referrer string is sent when it
        // contains "referrer" and sent again when it also contains "invitedby", so a string with
        // both words triggers two calls. Other response codes are ignored, and the connection
        // stays open until onDestroy ends it.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String installClaimCode = response.getInstallReferrer();
                            if (response.getInstallReferrer().contains("referrer")){
                                reffererViewModel.createOrUpdateReferrer(installClaimCode);
                            }
                            if (response.getInstallReferrer().contains("invitedby")){

                                reffererViewModel.createOrUpdateReferrer(installClaimCode);
                            }
                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            // A failed read is only printed, and the endConnection call above is
                            // skipped in that case.
                            e.printStackTrace();
                        }
                        break;
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        // The mega-bonus observer receives a pair: first the UpdateValues, which may be null, and
        // second an Optional holding the mega-bonus response.
        megaBonusViewModel = MegaBonusModule.provideViewModel(this);
        megaBonusViewModel.megaBonusSubject().observe(this, dataOptional -> {
            final Optional<MegaBonusRo> data = dataOptional.second;
            final UpdateValues updateValues = dataOptional.first;
            // For a response that carries both a position and a win, all dialogs are closed and
            // MegaBonusActivity gets the wheel details. A response missing either one opens no
            // screen at all.
            if (data.isPresent()) {

                Optional<MegaBonusWinRo> megaWin = data.map(MegaBonusRo::getData)
                        .map(MegaBonusDataRo::getWin);
                Optional<Integer> bonusPosition = data.map(MegaBonusRo::getData)
                        .map(MegaBonusDataRo::getPosition);

                if (bonusPosition.isPresent() && megaWin.isPresent()) {

                    MegaBonusWinRo megaWinRo = megaWin.get();
                    int integerBonusPosition = bonusPosition.get();

                    dismissAllDialogs(getSupportFragmentManager());
                    startActivityForResultInstantWinFlow(MegaBonusActivity.class,
                            "DAILY_BONUS_PARAM", updateValues != null ? updateValues.getDailyBonus() : null,
                            BONUS_POSITION_EXTRA, integerBonusPosition,
                            BONUS_TYPE_ORDINAL_EXTRA, megaWinRo.getType().ordinal(),
                            BONUS_AMOUNT_EXTRA, megaWinRo.getAmount(),
                            BONUS_MULTIPLIER_EXTRA, megaWinRo.getMultiplier());
                }

            } else if (updateValues != null) {
                // There is no mega-bonus response but there are update values, so the bonus screen
                // opens only to render the daily-bonus popup.
                dismissAllDialogs(getSupportFragmentManager());

                startActivityForResultInstantWinFlow(MegaBonusActivity.class,
                        "DAILY_BONUS_PARAM", updateValues.getDailyBonus()
                        , RENDER_ONLY_BONUS_POPUP_EXTRA, true);
            }

        });



        // Mini-bonus results. A win replaces any open dialogs with the rewards fragment, and only
        // once, because its tag is looked up first. Results that arrive while finishing are
        // ignored.
        megaBonusViewModel.miniBonusSubject().observe(this, data -> {
            if (isFinishing()) {
                return;
            }
            if (data.getData() != null) {
                FragmentManager fm = getSupportFragmentManager();
                int amount = data.getData().getWin().getAmount();
                int ordinal = data.getData().getWin().getType().ordinal();
                dismissAllDialogs(getSupportFragmentManager());

                Fragment found = fm.findFragmentByTag("WooHooRewardsFragment");
                if (found == null) {
                    MegaBonusRewardsFragment fragment = MegaBonusRewardsFragment.showRewardsConfirmationWithAmountAndTypeFragment(amount, ordinal);
                    // When the reward confirmation completes, the mega-bonus hub is dismissed,
                    // except while state is saved (DialogFragment.dismiss throws then), and values
                    // are refreshed as a lobby return.
                    fragment.setCompletitionCallback(() -> {
                        DialogFragment f = (DialogFragment) fm.findFragmentByTag("MegaBonusDialogFragment");
                        if (f != null && !fm.isStateSaved()) {
                            f.dismiss();
                        }
                        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
                    });
                    FragmentExt.show(fm, fragment, "WooHooRewardsFragment");
                }

            }
        });

        Log.d(TAG, "On create");
        if (countRunLobbyOnCreate++ == 0) {
            InAnalytics.getInstance(this).logEvent("End loading");
        }


        // With data present, the survey SDK gets the user id (only when a user exists) and the
        // lobby UI is built by the overload below.
        if (initialize != null) {
            if (initialize.getUser() != null) {
                TapResearch.getInstance().setUniqueUserIdentifier(DataModule.provideRepo().userId());
            }
            onCreate(initialize);
        }

        // The registration popup shows only on a fresh start with no saved state, launched from
        // the launcher, for a guest, and only if such a popup was sent.
        if ((savedInstanceState == null)
                && getIntent().getBooleanExtra(LAUNCHED_FROM_LAUNCHER_PARAM, false)
                && InitializeUtil.isUserGuest()
                && InitializeUtil.getFbRegPopUp() != null) {
            displayPopUp(InitializeUtil.getFbRegPopUp());
        }

        // Counts lobby creations in preferences. An absent key counts as 0, so the first run
        // stores 1. This runs even when the lobby is redirecting to the launch screen.
        SharedPreferences.Editor editor = ZalvoTixApplication.APP.getAppPreferences().edit();
        editor.putInt("lobby_launched_340", ZalvoTixApplication.APP.getAppPreferences().getInt("lobby_launched_340", 0) + 1);
        editor.apply();

    }

    // Shows the player-club popup when the initialization data has one; a null popup shows
    // nothing.
    private void renderPlayerClubPopup(InitializationData data) {
        if (data.getPlayerClub() != null) {
            displayPopUp(data.getPlayerClub());
        }
    }

    // Run from the one-shot pre-draw listener once layout is done. It clears dialogs and any
    // popup, offers the first-run tutorial, and then anchors the season tutorial overlay at the
    // season image with an empty completion.
    public void renderTutorialForNewUsersWhenRankIsReached(final int latestRank) {
                dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
                hidePopUp();
                tryToShowTutorialsFlow();
                tutorialLobbySeasonView = TutorialModule.provideTutorialLobbySeasonView(LobbyActivity.this);
                tutorialLobbySeasonView.show(findViewById(R.id.season_container_image),()->{

                });
    }

    // Runs only on a first run; the preference defaults to true, so a missing key counts as a
    // first run. The tutorial's first page calls back to pick the game with id "1gold_rush",
    // compared without case (the loop keeps the last match). It remembers that game in
    // checkedGameState, shows the loading dialog and opens the slot machine with its tutorial
    // extra.
    private void tryToShowTutorialsFlow() {
        if (!ZalvoTixApplication.APP.getAppPreferences().getBoolean("app_first_run", true)) {
            return;
        }

        final DialogTutorial dialogTutorial = DialogTutorial.newInstance();
        dialogTutorial.showTutorialFirstPage(getSupportFragmentManager(), "fragment_tutorials", () -> {
            List<Game> games = InitializeUtil.getGames();

            trackerUtil.track("gameBtnClck");
            if (games != null) {
                Game selectedGame = null;

                for (int i = 0; i < games.size(); i++) {
                    if (games.get(i).getId().equalsIgnoreCase("1gold_rush")) {
                        selectedGame = games.get(i);
                    }
                }
                if (selectedGame != null) {
                    final Game finalSelectedGame = selectedGame;
                    InstrumentedUtil.trackAnalytics(
                            "Slot Machine Cli;ck",
                            "Name", selectedGame.getName());
                    trackerUtil.track("gameBtnClckAnmEnd");
                    SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
                    Initialize initialize = Initialize.get();

                    // A game counts as instant-win when its id matches either instant-win id. For
                    // a guest the state is stored with instantWin true; in this path the loading
                    // dialog still follows.
                    boolean instantWin = selectedGame.getId().equals(initialize.getInstantWinnerGame())
                            || selectedGame.getId().equals(initialize.getInstantWinnerClassicGame());
                    if (instantWin && initialize.getUser().isGuest()) {
                        checkedGameState = new CheckedGameViewState(selectedGame, true);
                    } else {
                        trackerUtil.track("gameBtnClckAnmEnd", "isInstWin",
                                String.valueOf(instantWin));
                        if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
                            prefs.edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
                        }
                        checkedGameState = new CheckedGameViewState(selectedGame, false);
                    }

                    trackerUtil.track("gameLoading");
                    mBackgroundSparkleHolder.setBackground(null);
                    dialogTutorial.dismissDialog();


                    LoadingGameDialog
                            .getInstance()
                            .Init(selectedGame.getId(), selectedGame.getImageUrls().getLoadingImage())
                            .setCallback(new LoadingGameDialog.Callback() {
                                @Override
                                public void onLoadingGameComplete() {
                                    // When state is already saved, the game is not opened here and
                                    // nothing retries it. Otherwise the slot machine opens first
                                    // and the dialogs are cleared after it.
                                    if (getSupportFragmentManager().isStateSaved()) {
                                        return;
                                    }


                                    Log.d(TAG, "tutorial openActivity :)");
                                    openActivity(SlotMachineActivity.class, "_game_id_", finalSelectedGame.getId(), "EXTRA_SHOW_TUTORIAL", true);
                                    dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
                                }

                                @Override
                                public void onLoadGameError() {

                                }
                            })
                            .showDialog(getSupportFragmentManager(), "fragment_loading_game");
                }


            }
        }, trackerUtil
        );


    }

    // Shows the loading dialog first, with gameUrl as its image. When loading completes, all
    // dialogs are cleared and the slot machine opens on the given game.
    @Override
    public void onGotoSlotsClicked(String gameId, String gameUrl) {
        LoadingGameDialog.newInstance()
                .Init(gameId, gameUrl)
                .setCallback(new LoadingGameDialog.Callback() {
            @Override
            public void onLoadingGameComplete() {
                dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
                Log.d(TAG, "tutorial onLoadingGameComplete :( :");
                openActivity(SlotMachineActivity.class, "_game_id_", gameId);

            }

            @Override
            public void onLoadGameError() {
            }
        })
                .showDialog(getSupportFragmentManager(), "fragment_loading_game");

    }

    // Needs a user and unsaved state; otherwise it only records why it did nothing. A registered
    // player has the first-play flag cleared. After the auth-end dialog (isAfterAuthEnd), the game
    // loads first and then the sweeps dialog shows, and its callback opens the slot machine.
    // Otherwise the instant-win dialog is shown unless one is already present.
    private void openInstantWinGame(SharedPreferences prefs, boolean instantWin, Game selectedGame, boolean isAfterAuthEnd) {
        User user = theUser();
        boolean usrIsEmpty = user == null;
        final boolean isStateSaved = isStateSaved();
        if (!usrIsEmpty && !isStateSaved) {
            if (!user.isGuest()) {
                if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
                    prefs.edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
                }
            }

            if (isAfterAuthEnd) {
                LoadingGameDialog dialog = LoadingGameDialog.newInstance();
                dialog.Init(selectedGame.getId(), selectedGame.getImageUrls().getLoadingImage())
                        .setCallback(new LoadingGameDialog.Callback() {
                            @Override
                            public void onLoadingGameComplete() {
                                if (getSupportFragmentManager().isStateSaved()) {
                                    return;
                                }
                                Game g = selectedGame;
                                SweepsDialogFragment fragment = SweepsDialogFragment.newInstance(
                                        Initialize.isIWGameById(Initialize.get(),
                                                selectedGame.getId())
                                );
                                fragment.setCallback(() -> {
                                    dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
                                    Log.d(TAG, "tutorial dismissAllDialogsWithCheckStateSaved :( :");
                                    openActivity(SlotMachineActivity.class, "_game_id_", g.getId());

                                });
                                FragmentExt.show(getSupportFragmentManager(), fragment, "SweepsDialogFragment");
                                // The loading dialog is dismissed only after the sweeps dialog has
                                // been shown, so the sweeps dialog is already up when the loading
                                // one goes away.
                                FragmentExt.safeDismiss(getSupportFragmentManager(), dialog);

                            }

                            @Override
                            public void onLoadGameError() {

                            }
                        })
                        .showDialog(getSupportFragmentManager(), "fragment_loading_game");
                return;
            }


            final boolean isFragmentAvailable = FragmentUtils.isFragmentAvailable(getSupportFragmentManager(), "InstantWinDialog");
            trackerUtil.track("gameBtnClckAnmEnd", "isInstWin",
                    String.valueOf(instantWin), "usrIsEmpt", String.valueOf(usrIsEmpty), "isStateSaved",
                    String.valueOf(isStateSaved), "isFragmentAvailable",
                    String.valueOf(isFragmentAvailable));

            if (!isFragmentAvailable) {
                InstantWinDialog.getInstantWinDialog(selectedGame.getId(),
                        selectedGame.getImageUrls().getLoadingImage())
                        .show(getSupportFragmentManager(),
                                "InstantWinDialog");
            }
        } else {
            trackerUtil.track("gameBtnClckAnmEnd", "isInstWin",
                    String.valueOf(instantWin), "usrIsEmpt", String.valueOf(usrIsEmpty), "isStateSaved",
                    String.valueOf(isStateSaved));
        }
    }


    // Referral view model built in onCreate, or in onNewIntent if it is absent there.
    private ReferralViewModel reffererViewModel;
    private ReferralService reffererService;

    // Handles a new intent for the running lobby. The referral view model is made if missing, a
    // dynamic link in the new intent is parsed for a referrer, and the presenter always receives
    // the intent.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (reffererViewModel == null) {
            reffererViewModel = new ReferralViewModelFactory(DataModule.provideRepo(), new ReferralService.Impl(RetrofitApiFactory.create(ReferralApi.class), Schedulers.io()), Schedulers.io()).create(ReferralViewModel.class);
            reffererViewModel.getReferredLiveData().observe(this, (_isReferred) -> {
                doUpdateValues(ZalvoTixApplication.APP.getAppPreferences().getBoolean(PREF_KEY_VISITED_LOBBY_YET, false)
                        ? Constants.UpdateValuesEvents.LOBBY_RETURN : Constants.UpdateValuesEvents.LOBBY_ENTER);
            });

        }

        new FirebaseDynamicLinksController(DataModule.provideRepo().userId()).parseFirebaseDeepLink(this, intent, referredId -> {
            reffererViewModel.createOrUpdateReferrer(referredId);
        });
        presenter.onNewIntent(intent);
    }


    /**
     * Builds the lobby UI once the initialization data is available.
     *
     * @param initialize app pre inited object
     */
    private void onCreate(Initialize initialize) {
        // Starts the app-wide ad timer each time the lobby UI is built.
        ZalvoTixApplication.APP.getStwAds().StartTimerForADS();

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The only setContentView in the activity. When Initialize data was missing this never
        // runs, and the views found below stay null (see the check in onStop).
        setContentView(R.layout.activity_lobby);

        seasonContainer = findViewById(R.id.season_container_root);

        TextView title = (TextView) findViewById(R.id.activity_lobby_season_title);
        TextView subTitle = (TextView) findViewById(R.id.activity_lobby_season_subtitle);

        // The season view state keeps the title and subtitle up to date.
        viewModel = SeasonModule.provideViewModelOnLobby(this);
        viewModel.getViewState().observe(this, new Observer<SeasonViewState>() {
            @Override
            public void onChanged(SeasonViewState viewState) {

                Log.d("LobbyActivity", "Season View " + viewState.getTitle() + " and " + viewState.getSubTitle());
                title.setText(viewState.getTitle());
                subTitle.setText(viewState.getSubTitle());
            }
        });


        TextView scratchBadge = (TextView) findViewById(R.id.scratch_card_stats_bage);
        scratchBadge.setVisibility(View.INVISIBLE);
        // The scratch badge hides at a count of 0 and shows the number when the count is positive;
        // a negative count leaves it as it was.
        viewModel.getUnclaimedViewState().observe(this, new Observer<UnclaimedViewState>() {
            @Override
            public void onChanged(UnclaimedViewState unclaimedViewState) {

                if (unclaimedViewState.getCount() == 0) {
                    scratchBadge.setVisibility(View.INVISIBLE);
                } else
                    if (unclaimedViewState.getCount() > 0) {
                        scratchBadge.setVisibility(View.VISIBLE);
                        scratchBadge.setText( String.valueOf(unclaimedViewState.getCount()));
                    }
            }
        });


        // The sweep button opens the sweepstakes schedule.
        sweepContainer = findViewById(R.id.lobby_enter_sweep_btn);
        sweepContainer.setVisibility(View.VISIBLE);
        sweepContainer.setOnClickListener(v -> BlackNavigator.navigateToTarget(this,
                getSupportFragmentManager(),
                BlackSweepstakesScheduleActivity.class));
        sweepContainerText =  findViewById(R.id.lobby_enter_sweep_image_text);

        sweepContainerText.setImageResource(R.drawable.active_enter_sweeps_button_title);
        sweepContainerText.setVisibility(View.VISIBLE);

        // with timer
        timerView = (SweepsTextWithTimerView) findViewById(R.id.lobby_sweep_timer);
        timerView.setVisibility(View.GONE);


        playerClubContainer = findViewById(R.id.player_club_frame_bg);
        playerClubTextImageView = (ImageView) findViewById(R.id.player_club_frame_bg_text);


        // One stream of the cached user. Wrapping in Optional lets a null user pass through as
        // empty. share plus a cache of one lets the two subscribers below use a single upstream
        // subscription, and a late subscriber gets the latest value.
        final Observable<Optional<User>> observable = Initialize.get()
                .userSubject()
                .map(Optional::ofNullable)
                .share()
                .cacheWithInitialCapacity(1).subscribeOn(Schedulers.computation());

        // The first stream carries the subscription tier and starts with FREE, so the club frame
        // is drawn before any user arrives. The second carries the total of bonus and regular
        // scratch cards. Both land on the main thread and are disposed with the composite in
        // onDestroy.
        mCompositeDisposable.addAll(observable.filter(Optional::isPresent)
                        .map(Optional::get)
                        .map(User::getSubscribeState)
                        .startWith(SubscribeState.FREE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updatePlayerClubUiAndTotalBonusBage, RxLogger.throwable()),
                observable.filter(Optional::isPresent)
                        .map(Optional::get)
                        .map((user) -> user.getScratchesBonus() + user.getScratchesRegular())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateScratchCardValue, RxLogger.throwable())
        );


        mCenterProgressBar = (ProgressBar) findViewById(R.id.loading_center_content_progress);
        mLobbyProgressViewHolder = (ViewGroup) findViewById(R.id.lobby_level_progress_holder);
        mLobbyProgressViewHideHelper = (ViewGroup) findViewById(R.id.lobby_hide_level_progress);

        // Any touch-down on the overlay closes the level-progress panel; returning false leaves
        // the touch unconsumed.
        mLobbyProgressViewHideHelper.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideLevelProgress(v);
            }
            return false;
        });

        mBackgroundSparkleHolder = findViewById(R.id.lobby_background_image_sparkles);

        mClassicGameFrame = findViewById(R.id.lobby_iw_frame_classic);
        mPremiumGameFrame = findViewById(R.id.lobby_iw_frame_premium);

        mIwIconPremium = (ImageView) findViewById(R.id.lobby_iw_premium_icon);
        mIwIconClassic = (ImageView) findViewById(R.id.lobby_iw_classic_icon);

        mBonusLabel = (TextView) findViewById(R.id.next_bonus_label);
        // One-shot listener. It runs before the first draw, when the bonus label already has a
        // position, and then removes itself.
        mBonusLabel.getViewTreeObserver().addOnPreDrawListener(mPreDrawerListener);
        mScratchCardsButton = (TextView) findViewById(R.id.scratch_card_value);
        backgroundImage = (ImageView) findViewById(R.id.lobby_background_image);

        mTokensValue = (TextView) findViewById(R.id.tokens_value);
        mEntriesValue = (TextView) findViewById(R.id.entries_value);

        bonusAnimationFrame = (FrameLayout) findViewById(R.id.lobby_bonus_animation_frame);
        lobbyUserText = (TextView) findViewById(R.id.lobby_user_text);
        // Tapping the user name toggles the level-progress panel.
        lobbyUserText.setOnClickListener(v -> toggleShowLevelProgress());


        ((ConstraintLayout) findViewById(R.id.player_club_frame)).setOnClickListener(mOnClickListener);

        // With scratch cards enabled, the frame is clickable. Otherwise its children are replaced
        // by a centered logo and it gets no click listener.
        if (initialize.getData() != null && initialize.getData().getClientSettings() != null && initialize.getData().getClientSettings().isEnableScratchCards()) {
            findViewById(R.id.scratch_card_frame).setOnClickListener(mOnClickListener);
        } else {
            ViewGroup parent = (ViewGroup) findViewById(R.id.scratch_card_frame);
            parent.removeAllViews();

            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(R.drawable.logo_blue);

            parent.addView(imageView);
        }
        findViewById(R.id.entries_frame).setOnClickListener(mOnClickListener);

        tokensFrame = findViewById(R.id.tokens_frame);
        entriesFrame = findViewById(R.id.entries_frame);
        tokensFrame.setOnClickListener(mOnClickListener);
        findViewById(R.id.claim_bonus_btn).setOnClickListener(mOnClickListener);
        findViewById(R.id.lobby_open_my_account_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.lobby_fb_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.settings_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.open_free_token_btn).setOnClickListener(mOnClickListener);

        blockMask = findViewById(R.id.block_mask);

        // Additional UI
        afterCreate();

        // flags check

        Intent callingIntent = getIntent();
        // The starting-intent flags are acted on only after the UI is built.
        if (callingIntent.getBooleanExtra(IS_NEED_SHOWMY_ENTIRES_SCREEN, false)) {
            openMyAccount();
        }

        if (callingIntent.getBooleanExtra(SHOW_SCRATCH_CARD_BOARD, false)) {
            showScratchCardBoard();
        }
        findViewById(R.id.open_free_token_btn_inner).setOnClickListener(mOnClickListener);

        // The more-games button is hidden and its click does nothing.
        findViewById(R.id.more_games_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_games_button).setOnClickListener(v -> {

        });

    }

    // Picks the club frame background and title image for the tier; a state outside these four
    // cases leaves both unchanged.
    private void renderPlayerClubUi(final SubscribeState state) {
        switch (state) {
            case GOLD:
                playerClubContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.gold_bg));
                playerClubTextImageView.setImageResource(R.drawable.gold_txt);
                break;
            case PLATINUM:
                playerClubContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.plat_bg));
                playerClubTextImageView.setImageResource(R.drawable.plat_txt);
                break;
            case SILVER:
                playerClubContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.silver_body));
                playerClubTextImageView.setImageResource(R.drawable.silver_txt);
                break;
            case FREE:
                playerClubContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.players_club_body));
                playerClubTextImageView.setImageResource(R.drawable.players_club_txt);
                break;
        }
    }

    // Called by the tier stream, by onResume and after each values update; it also refreshes the
    // badge.
    private void updatePlayerClubUiAndTotalBonusBage(final SubscribeState state) {
        renderPlayerClubUi(state);
        bageView.refresh();
    }

    // Every button plays the click sound first. The four HUD frames play a press animation and
    // then act through mHandler after the platform's medium animation time, so the animation is
    // seen before any screen opens; the message carries the view id.
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);

            switch (v.getId()) {
                case R.id.open_free_token_btn:
                case R.id.open_free_token_btn_inner:
                    showTokenPurchase(null);
                    break;
                case R.id.claim_bonus_btn:
                    // While the bonus coin icon is not in the overlay, a tap claims the hourly
                    // bonus at once. Once onCollectTimerFinish has attached it, the tap animates
                    // the icon and opens the mega-bonus dialog through the handler.
                    if (mBonusGameIcon == null || mBonusGameIcon.getParent() == null) {
                        InstrumentedUtil.trackAnalytics("CollectBonus_Click");
                        claimBonus();
                    } else {
                        topBarItemClick(v);
                    }
                    break;
                case R.id.tokens_frame:
                case R.id.scratch_card_frame:
                case R.id.entries_frame:
                case R.id.player_club_frame:
                    StWAnimationsUtils.animateButtonClick(v, null);
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, v.getId()),
                            getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    break;
                case R.id.lobby_open_my_account_button:
                    presenter.openMyAccount();
                    break;
                case R.id.lobby_fb_button:
                    presenter.openDashBoard();
                    break;
                case R.id.settings_button:
                    InstrumentedUtil.trackAnalytics("Info & Settings Click");
                    openActivity(SettingsActivity.class);
                    break;

            }
        }
    };
    private Runnable unlockWallTimerAction = () -> {

    };


    // Builds the presenter from preferences-backed storage, a log-out task bound to this activity,
    // the reward assistant, and a notification controller that reads the starting intent.
    @Override
    protected LobbyContract.Presenter initPresenter() {
        final SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        final LocalDataSource localDataSource = new LocalDataSource(prefs);

        final LogOutTask logOutTask = new LogOutTask(this);

        final FirebaseWrapper firebaseWrapper = FirebaseWrapper.get(this);
        final RewardConfirmationAssistant rewardConfirmationAssistant =
                RewardConfirmationAssistant.getInstance(InstrumentedUtil.getApi(this), firebaseWrapper);

        final NotificationController notificationController = NotificationController.create(this, localDataSource, getIntent());

        return new LobbyPresenter(inAnalytics, localDataSource, logOutTask,
                rewardConfirmationAssistant, setAccountTask, cognitoAuthTask, notificationController);
    }


    // Holds the latest update-values request. Each doUpdateValues call replaces it, and onDestroy
    // disposes the one held at that point.
    Disposable updateValuesDisposable = Disposables.empty();

    // processOnResume may send the user to the launch screen when data is gone; the Optional
    // chains below skip their work when Initialize is null. The ad subscription made here is
    // disposed in onPause. A user with a rank gets the season entry point, and one without has it
    // hidden. The user id is copied to the clipboard on every resume.
    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null) {
            viewModel.onResume();
        }
        // Clears the app-wide user holder each time the lobby comes back.
        ZalvoTixApplication.APP.provideUserHolder().set(null);
        processOnResume();

        renderPlayerClubSubscriptionChooserAfterSignin();

        Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getSubscribeState)
                .ifPresent(this::updatePlayerClubUiAndTotalBonusBage);

        bageView.refresh();

        if (AdsSwitcherUseCase.adsAvailable()) {
            d = adsSwitcherUseCase.subject().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(longAds -> adsSwitcherConsumer(), RxLogger.throwable());
        }

        // Season
        Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getUserRank).ifPresentOrElse(aVoid -> {
                    seasonContainer.setVisibility(View.VISIBLE);
                    seasonContainer.setOnClickListener(view -> {
                        SeasonDialogFragment seasonDialogFragment = SeasonDialogFragment.newInstanceAsLobby(false);
                        FragmentExt.show(getSupportFragmentManager(), seasonDialogFragment, "SeasonDialogFragment");

                    });
                }, () -> {
                    seasonContainer.setVisibility(View.GONE);
                });
        if (viewModel != null) {
            viewModel.refreshUi();
        }

        Util.copyToClipBoard(DataModule.provideRepo().userId());

    }

    // One-shot: the OPEN_SUBS_POPUP preference shows the club popup once and is then cleared.
    private void renderPlayerClubSubscriptionChooserAfterSignin() {
        if (ZalvoTixApplication.APP.getAppPreferences().getBoolean("OPEN_SUBS_POPUP", false)) {
            Initialize initialize = Initialize.get();
            renderPlayerClubPopup(initialize.getData());
            ZalvoTixApplication.APP.getAppPreferences().edit()
                    .putBoolean("OPEN_SUBS_POPUP", false)
                    .apply();
        }
    }

    // Runs processConsumeResponse after the activity and its fragments have resumed.
    @Override
    protected void onPostResume() {
        super.onPostResume();
        processConsumeResponse();
    }

    // The relaunch is delayed by 150 ms on the main-looper handler instead of running in place.
    @Override
    protected void reset() {
        handler.postDelayed(this::resetLobby, 150);
    }


    // Registers for in-app messages and binds the ad view. Then it either leaves for the launch
    // screen when no data is cached, or runs afterResume.
    private void processOnResume() {
        analyticsProvider.registerInAppMessageManager(this);
        analyticsProvider.requestInAppMessageRefresh();
        ZalvoTixApplication.APP.getStwAds().bindView(this);
        Log.d(TAG, "Request currency");

        if (Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterResume();
        }


    }

    // Keeps the presenter across configuration changes.
    @Override
    public LobbyContract.Presenter onRetainCustomNonConfigurationInstance() {
        return presenter;
    }

    // The switcher subscription is dropped and made again only if ads are available under the new
    // subscription.
    @Override
    protected void onUserSubscriptionChanged() {
        super.onUserSubscriptionChanged();
        d.dispose();
        if (AdsSwitcherUseCase.adsAvailable()) {
            d = adsSwitcherUseCase.subject().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(longAds -> adsSwitcherConsumer(), RxLogger.throwable());
        }
    }

    // Everything scheduled for the visible lobby stops here: the ad subscription, message polling,
    // every queued mHandler and onlyHandler message (delayed HUD clicks, the level timer, loader
    // results), the presenter's view and a running My Entries load. After super.onPause, the timer
    // field is cleared, music is released, and ads and billboards are unbound.
    @Override
    protected void onPause() {
        d.dispose();
        unsubscribeGetMessages();
        mHandler.removeCallbacksAndMessages(null);
        onlyHandler.removeCallbacksAndMessages(null);
        presenter.detach();

        Loader<?> myEntriesLoader = getSupportLoaderManager().getLoader(MY_ENTRIES_LOADER_ID);
        if (myEntriesLoader != null) {
            myEntriesLoader.cancelLoad();
        }


        super.onPause();


        heroSwapTimer = null;
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        ZalvoTixApplication.APP.getStwAds().unbind();

        if (lobbyBillboardsController != null)
            lobbyBillboardsController.cancelallInvokes();
    }

    // Resources tied to the whole activity, namely both ad bridges and the presenter, are released
    // only when it is finishing, not on a plain stop. The visited flag is not written while a
    // daily bonus flow is under way, so the next request still reports LOBBY_ENTER.
    @Override
    protected void onStop() {
        if (isFinishing()) {

            if (interstitialAdBridge != null) {
                interstitialAdBridge.destroy();
            }
            if (adBridge != null) {
                adBridge.dispose();
            }
            presenter.dispose();
        }
        if (mBackgroundSparkleHolder != null) {// null when the lobby UI was never created
            mBackgroundSparkleHolder.setBackground(null);
        }
        if (!goingToDailyBonus) {
            SharedPreferences.Editor editor = ZalvoTixApplication.APP.getAppPreferences().edit();
            editor.putBoolean(PREF_KEY_VISITED_LOBBY_YET, true);
            editor.apply();
        }
        super.onStop();
    }

    // Drawables of the whole content tree are unbound first. Then subscriptions, view models,
    // billboards and the referrer connection are torn down before super.onDestroy.
    @Override
    protected void onDestroy() {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            unbindDrawables(view);
        }
        mCompositeDisposable.clear();
        updateValuesDisposable.dispose();
        presenter.onDestroy();
        if (megaBonusViewModel != null) {
            megaBonusViewModel.onDestroy();
        }
        if (viewModel != null) {
            viewModel.onDestroy();
        }

        if (lobbyBillboardsController != null) {
            lobbyBillboardsController.unbindActivity();
        }

        if (referrerClient != null) {
            referrerClient.endConnection();
            referrerClient = null;
        }
        super.onDestroy();
    }

    // The checked game is read back from the bundle, and then every restore sends the user back
    // through the launch screen with CLEAR_TOP.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.checkedGameState = (CheckedGameViewState) savedInstanceState.get("CheckedGameViewState");

        resetLobby();
    }

    // Back is ignored while a rewarded video is pending. With fragments on the back stack it pops
    // one, unless state is saved. Otherwise it closes, in this order, a visible news popup, a
    // visible game-wall popup, or the tips (and then finishes). With none of these up, it
    // finishes.
    @Override
    public void onBackPressed() {
        if (presenter.rewardedDidRequested()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (!isStateSaved()) {
                super.onBackPressed();
            }
        } else {

            View newsPopup = findViewById(R.id.news_popup_holder);
            View gameWallPopup = findViewById(R.id.lobby_game_wall_popup_holder);

            if (newsPopup != null && newsPopup.getVisibility() == View.VISIBLE) {
                dismissNewsPopup(null);
            } else if (gameWallPopup != null && gameWallPopup.getVisibility() == View.VISIBLE) {
                dismissWallPopup(null);
                onlyHandler.removeCallbacks(unlockWallTimerAction);
            } else if (tipUp) {
                hideTips(null);
                finish();
            } else {
                finish();
            }

        }
    }

    // Layout click target that forwards to onBackPressed.
    public void onBackPressed(View v) {
        onBackPressed();
    }

    // Fills the HUD from the cached user: the scratch total, the big instant-win boards when the
    // level reaches the threshold in the data, their images, the support identifiers, and the
    // background with parallax. Without data it goes to the launch screen instead.
    public void afterCreate() {
        bageView = (BageView) findViewById(R.id.bage_view);
        Initialize initialize = Initialize.get();
        if (initialize != null && initialize.getData() != null) {
            User user = initialize.getUser();
            updateScratchCardValue(user.getScratchesBonus() + user.getScratchesRegular());
            if (user.getLevel() >= initialize.getData().getMinLevelForIWImageChange()) {
                showBoardIW(true);
            } else {
                showBoardIW(false);
            }

            setImageIW();
            Log.d("test", "after craete");

            setHelpshiftIdentifiers();

            if (backgroundImage != null) {

                // Widened to 105% of the screen so the background has room to scroll sideways.
                backgroundImage.getLayoutParams().width = (int) (metrics.widthPixels * 1.05f);
                ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.main_bg).getImage(backgroundImage, new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            backgroundImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    final HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.center_content_holder_id);
                                    final HorizontalScrollView backgroundScroller = (HorizontalScrollView) findViewById(R.id.lobby_background_scroller);

                                    if (scroller != null && backgroundScroller != null) {
                                        // Parallax: the background follows the game list scroll
                                        scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                            @Override
                                            public void onScrollChanged() {
                                                // The fraction needs the list's content view, so
                                                // nothing moves before it exists.
                                                if (scroller.getChildCount() > 0) {
                                                    // The scroll fraction of the game list, times a
                                                    // tenth of the background's getMaxScrollAmount.
                                                    // Example: list content 3000 px, viewport 1000 px
                                                    // and scrollX 1000 give f = 0.5; with
                                                    // getMaxScrollAmount 500, the background moves to 25
                                                    // px.
                                                    float f = (float) scroller.getScrollX() / ((scroller.getChildAt(0).getWidth() - (float) scroller.getWidth()));
                                                    backgroundScroller.setScrollX((int) (f * backgroundScroller.getMaxScrollAmount() / 10f));
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // tipUp comes from the first-play preference. On a first play the tips stay up and the
            // flag is stored false; otherwise the how-it-works holder is hidden.
            SharedPreferences settings = ZalvoTixApplication.APP.getAppPreferences();
            tipUp = settings.getBoolean("FIRST_TIME_PLAYING_SLOTS", true);

            if (tipUp) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("FIRST_TIME_PLAYING_SLOTS", false);
                editor.apply();
            } else {
                findViewById(R.id.lobby_hiw_popup_holder).setVisibility(View.INVISIBLE);
            }

            // Unclaimed prizes show the winner tip only to registered users.
            if (!Initialize.get().getUser().getUnclaimedPrizes().isEmpty()) {
                if (!Initialize.isGuest()) {
                    processUnclaimedPrizes(user);
                }
            }
        } else {
            switchActivity(LaunchActivity.class);
        }
    }

    // For each unclaimed prize, the winner tip is shown, the gift tip follows the unclaimed-gifts
    // flag and the hide-tips button follows tipUp. The tokens counter is then set from the passed
    // user, and the old and new text are logged when tracking is on.
    public void processUnclaimedPrizes(User user) {
        for (User.UnclaimedPrize prize : Initialize.get().getUser().getUnclaimedPrizes()) {
            ((ImageView) findViewById(R.id.lobby_tip_winner)).setVisibility(View.VISIBLE);


            if (Initialize.get().getUser().isHasUnclaimedGifts()) {
                ((ImageView) findViewById(R.id.lobby_tip_gift)).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lobby_tip_gift).setVisibility(View.INVISIBLE);
            }

            if (!tipUp) {
                findViewById(R.id.lobby_hide_tips).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.lobby_hide_tips).setVisibility(View.VISIBLE);
            }
            String tokens = NumberUtils.commaSeparatedNumber(user.getTokens());
            if (Initialize.trackAndroid()) {
                FirebaseWrapper
                        .get(this)
                        .track(
                                "unclmPrizes",
                                AnalyticsProvider.mapOf("bef", String.valueOf(mTokensValue.getText()), "tkns",
                                        tokens, "time", String.valueOf(LocalDateTime.now())));
            }
            mTokensValue.setText(tokens);
        }
    }

    // restartLoader drops any earlier lobby load, so a fresh result is delivered on every resume,
    // and forceLoad starts it now; onLoadFinished then builds the grid.
    private void afterResume() {

        getSupportLoaderManager()
                .restartLoader(LOBBY_LOADER_ID, null, this)
                .forceLoad();

        SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();

        // Music plays when the sound preference is on (default true). The setting "lobby" means
        // the bundled track. Any other name N is fetched as <content endpoint>/sounds/N.aac, and a
        // failure to set that source is logged and leaves the lobby silent.
        if (prefs.getBoolean("_sound_effects_", true) && this.getIntent() != null) {
            if (Initialize.get().getData().getClientSettings().getLobbyBackgroundMusic().equalsIgnoreCase("lobby")) {
                playDefaultLobbyMusic();
                Log.d(TAG, "Play default");
            } else {
                Log.d(TAG, "Play download");
                try {
                    playDownloadMusic(Initialize.get().getData().getContentEndpoint()
                            + "/sounds/"
                            + Initialize.get().getData().getClientSettings().getLobbyBackgroundMusic()
                            + ".aac");
                } catch (Exception e) {
                    Log.d(TAG, "Shit exception:" + e.getMessage());
                }
            }
        }

        // First HUD pass before the timer starts: bonus icon, entries, tokens and avatar.
        User user = Initialize.get().getUser();
        setupNextPrizeDate();
        layOutEntriesCounter(user.getNextDrawingEntries());
        updateTokensValue();

        updateUserProfileIconInBottomBar();

        // Refreshes the level progress texts every second until the lobby is paused
        heroSwapTimer = new Runnable() {
            @Override
            public void run() {
                // The tick stops quietly, without reposting, once the data or the user has gone.
                final Initialize initialize = Initialize.get();
                if (initialize == null) {
                    return;
                }


                User user = initialize.getUser();

                if (user == null) {
                    return;
                }
                updateUserProfileIconInBottomBar();

                if (updatedEntriesCounterInHeroTimer < 2) {
                    updatedEntriesCounterInHeroTimer++;
                    layOutEntriesCounter(user.getNextDrawingEntries());
                }
                AutoResizeTextView levelProgressText = (AutoResizeTextView) findViewById(R.id.lobby_level_progress);
                // The fraction becomes a whole percent by truncation, so 0.457 shows as "45".
                levelProgressText.setText(getResources().getString(R.string.standard_percentage, String.valueOf((int) (user.getPercentLevelComplete() * 100))));

                AutoResizeTextView levelProgressDescription = (AutoResizeTextView) findViewById(R.id.lobby_level_progress_description);
                String levelDescription = "";
                String bonusDescription = "";
                String bonusDescriptionUnit = "";
                String bonusDescriptionAmount = "";
                // The next level's new-game id is replaced by that game's name when a game with
                // the id exists; otherwise the id itself is shown.
                if (user.getNextLevel() != null) {
                    String newGame = user.getNextLevel().getNewGame();

                    for (Game game : initialize.getData().getGames()) {
                        if (game.getId().equals(newGame)) {
                            newGame = game.getName();
                            break;
                        }
                    }
                    if (newGame == null) {
                        levelDescription = "";
                    } else {
                        levelDescription = getResources().getString(R.string.lobby_level_progress_description_game, newGame);
                    }
                    NextLevel nextLevel = user.getNextLevel();
                    // Unit TOKENS gives the tokens label, a null unit or ENTRIES gives the entries
                    // label, and SPINS gives the spins label. All three show the getBonusTokens
                    // amount, and any other unit adds no bonus line.
                    if (nextLevel.getBonusUnit() != null && nextLevel.getBonusUnit().equalsIgnoreCase("TOKENS")) {
                        bonusDescriptionUnit = getResources().getString(R.string.bonus_tokens);
                        bonusDescriptionAmount = NumberUtils.commaSeparatedNumber(nextLevel.getBonusTokens());
                    } else if (nextLevel.getBonusUnit() == null || nextLevel.getBonusUnit().equalsIgnoreCase("ENTRIES")) {
                        bonusDescriptionUnit = getResources().getString(R.string.bonus_entries);
                        bonusDescriptionAmount = NumberUtils.commaSeparatedNumber(nextLevel.getBonusTokens());
                    } else if (nextLevel.getBonusUnit() != null && nextLevel.getBonusUnit().equalsIgnoreCase("SPINS")) {
                        bonusDescriptionUnit = getResources().getString(R.string.bonus_spins);
                        bonusDescriptionAmount = NumberUtils.commaSeparatedNumber(nextLevel.getBonusTokens());
                    }
                }

                // With a bonus amount, the bonus text goes on a second line after the game line.
                if (!bonusDescriptionAmount.equals("")) {
                    bonusDescription = getResources().getString(R.string.lobby_level_progress_description_bonus, bonusDescriptionUnit, bonusDescriptionAmount);
                    levelDescription = levelDescription + "\n" + bonusDescription;
                }
                levelProgressDescription.setText(levelDescription);

                // Reposts only while the field is set; onPause clears it.
                if (heroSwapTimer != null) {
                    onlyHandler.postDelayed(heroSwapTimer, 1000);
                }
            }
        };
        onlyHandler.post(heroSwapTimer);
    }

    // Requests values as entry or return, except while the checked game is marked instant-win.
    @Override
    public void resolve() {
        if (checkedGameState.instantWin) {
            return;
        }
        doUpdateValues(ZalvoTixApplication.APP.getAppPreferences().getBoolean(PREF_KEY_VISITED_LOBBY_YET, false)
                ? Constants.UpdateValuesEvents.LOBBY_RETURN : Constants.UpdateValuesEvents.LOBBY_ENTER);
    }

    // Receives the delayed HUD clicks, with msg.what holding the id of the clicked view. It runs
    // on the main looper, and onPause clears its queue, so a click that has not fired by then is
    // dropped.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case R.id.tokens_frame:
                    showTokenPurchase(null);
                    break;
                // Arrives from topBarItemClick once the bonus coin icon is attached.
                case R.id.claim_bonus_btn:
                    InstrumentedUtil.trackAnalytics("CollectBonus_Scratch_Click");
                    MegaBonusDialogFragment fragment = MegaBonusDialogFragment.newInstance();
                    FragmentExt.show(getSupportFragmentManager(), fragment, "MegaBonusDialogFragment");
                    break;
                case R.id.entries_frame:
                    InstrumentedUtil.trackAnalytics("Entries Screen_Click");
                    presenter.openEntries();
                    break;
                case R.id.scratch_card_frame:
                    InstrumentedUtil.trackAnalytics("WinCash_Click");
                    if (isEnableScratchCards()) {
                        clickOnScratchCard();
                    }
                    break;
                // With real-dollar sweeps on, the schedule dialog is shown unless a fragment with
                // that tag is already there; otherwise the player-club popup is shown.
                case R.id.player_club_frame:
                    Initialize initialize = Initialize.get();
                    InitializationData data = initialize.getData();
                    if (data.getClientSettings().getShowRealDollarSweeps()) {
                        FragmentExt.safeShowIfTagNotFound(getSupportFragmentManager(),
                                ScheduleDialogFragment.newInstance(),
                                "MegaBonusDialogFragment");
                    } else {
                        renderPlayerClubPopup(data);
                    }
                    break;
            }
        }
    };

    // Reads the scratch-card switch from the client settings; it expects Initialize data to be
    // present.
    private boolean isEnableScratchCards() {
        return Initialize.get().getData().getClientSettings().isEnableScratchCards();
    }

    // Animates the bonus coin icon rather than the tapped view, then posts the same kind of
    // delayed message as the HUD frames, carrying the tapped view's id.
    private void topBarItemClick(View v) {
        StWAnimationsUtils.animateButtonClick(mBonusGameIcon, null);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, v.getId()),
                getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    public void reloadActivity() {
        resetLobby();
    }

    // Sends a screen view named TAG to the app tracker.
    @Override
    public void logPageView() {
        Tracker tracker = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Only re-attaches the bonus coin icon through onCollectTimerFinish.
    private void setupNextPrizeDate() {
        onCollectTimerFinish();
    }

    // The center spinner and the block mask always show and hide together.
    public void showProgressBarInCenter(boolean show) {
        mCenterProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        blockMask.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Sets the entries label from an absolute count.
    private void layOutEntriesCounter(long entries) {
        mEntriesValue.setText(
                NumberUtils.commaSeparatedNumber(entries)
        );
    }


    // Adds a delta to the number on screen. Every non-digit is stripped before parsing, so "1,250"
    // plus 30 shows 1280, formatted. An empty label leaves nothing to parse, and Long.parseLong
    // throws.
    private void layOutEntriesCounterUpdate(long entries) {
        mEntriesValue.setText(NumberUtils.commaSeparatedNumber(Long.parseLong(mEntriesValue.getText().toString().replaceAll("[^0-9]", "")) + entries));
    }


    // prepareAsync() readies the stream off the UI thread and playback starts once it is ready.
    // Data source errors reach the caller.
    private void playDownloadMusic(final String url) throws IOException {
        // A new player replaces the field on each call; onPause releases whichever one is held.
        musicPlayer = new MediaPlayer();
        Log.d(TAG, "Download start :" + url);
        musicPlayer.setDataSource(url);
        musicPlayer.setLooping(true);
        musicPlayer.setVolume(.5f, .5f);
        musicPlayer.setOnPreparedListener(MediaPlayer::start);
        musicPlayer.prepareAsync();
        Log.d(TAG, "finish method :" + url);
    }

    private void playDefaultLobbyMusic() {
        // MediaPlayer.create returns null when it cannot prepare the resource, hence the check.
        musicPlayer = MediaPlayer.create(this, R.raw.lobby);
        if (musicPlayer != null) {
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(.5f, .5f);
            musicPlayer.start();
        }
    }

    // Needs a left compound drawable already on the label. The new avatar takes that drawable's
    // bounds, so the layout does not shift.
    private void setProfileImage(Bitmap image) {
        Drawable pic = lobbyUserText.getCompoundDrawables()[0];
        Drawable facebook = new BitmapDrawable(image);
        facebook.setBounds(pic.getBounds());
        lobbyUserText.setCompoundDrawables(facebook, null, null, null);
    }

    private TextView mBonusLabel;
    // Coin icon made lazily by the pre-draw listener or by onCollectTimerFinish; whether it has a
    // parent decides what the claim-bonus button does.
    private ImageView mBonusGameIcon;
    private ViewGroup mLobbyProgressViewHolder;
    // Overlay that hosts the coin icon and the flying bonus symbols; touches on it close the level
    // panel.
    private ViewGroup mLobbyProgressViewHideHelper;
    private ProgressBar mCenterProgressBar;
    // Maps each game id to its grid tile; showLobbyData fills it and the unlock code reads it.
    HashMap<String, ViewGroup> gameToGameButtonMap = new HashMap<String, ViewGroup>();
    // Cleared in onDestroy, which ends the user streams and any bonus claims added to it.
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    // Runs once, just before the first draw. The icon is centered horizontally on the bonus
    // label's parent and raised by a quarter of its height: a parent at (100, 40) sized 200×80
    // with a 60×60 drawable gives x = 100 + 100 − 30 = 170 and y = 40 + 40 − 45 = 35. It then
    // creates the billboards and the season tutorial, removes itself, and returns true so the
    // frame draws.
    private ViewTreeObserver.OnPreDrawListener mPreDrawerListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (mBonusGameIcon == null) {
                mBonusGameIcon = new ImageView(getApplicationContext());
                mBonusGameIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            int[] locationOnScreen = new int[2];
            View bonusRoot = (View) mBonusLabel.getParent();
            bonusRoot.getLocationInWindow(locationOnScreen);
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.collect_bonus_coins);
            mBonusGameIcon.setImageDrawable(drawable);
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            mBonusGameIcon.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));
            mBonusGameIcon.setX(locationOnScreen[0] + bonusRoot.getMeasuredWidth() / 2f - width / 2f);
            mBonusGameIcon.setY(locationOnScreen[1] + bonusRoot.getMeasuredHeight() / 2f - height * 3f / 4f);
            mBonusGameIcon.setScaleX(1f);
            mBonusGameIcon.setScaleY(1f);

            lobbyBillboardsController = new LobbyBillboardsController();
            lobbyBillboardsController.bindActivity(LobbyActivity.this);

            lobbyBillboardsController.setCallback(() -> {
                mBonusLabel.postDelayed(() -> {
                    UnclaimedViewState unclaimedViewState = viewModel.getUnclaimedViewState().getValue();
                    if (unclaimedViewState != null) {
                        unclaimedViewState.getCount();
                    }
                }, 1200);

            });


            if (lobbyBillboardsController != null) {
                lobbyBillboardsController.createBillboard();
            }

            renderTutorialForNewUsersWhenRankIsReached(0);

            mBonusLabel.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };


    // Loads the avatar only for an authorized user and only after an activity-state check. The
    // check differs below API 17, where Activity.isDestroyed does not exist.
    private void updateUserProfileIconInBottomBar() {
        boolean isUserAuthorized = InitializeUtil.isUserAuthorized();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isUserAuthorized && (!isDestroyed() || !isFinishing())) {
                executeGlideRequest();
            }
        } else {
            if (isUserAuthorized && !isFinishing()) {
                executeGlideRequest();
            }
        }
    }

    // Glide loads the avatar URL as a bitmap into a simple target and hands the bitmap to
    // setProfileImage.
    private void executeGlideRequest() {
        String imageAvatarUri = InitializeUtil.getAvatarImageUrl();
        Glide.with(this)
                .load(imageAvatarUri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            Bitmap resource,
                            GlideAnimation<? super Bitmap> glideAnimation) {
                        setProfileImage(resource);
                    }
                });
    }

    // The chosen game survives recreation; Java serialization needs the Game inside it to be
    // serializable too.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CheckedGameViewState", checkedGameState);
    }

    // Request 1001 returning OK sets the daily-bonus return flag and clears instantWin on the kept
    // game. resolve then no longer returns early, and the next doUpdateValues without a daily
    // bonus reopens that game. A purchase returning OK sets showTokensPopup.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                onResultFromDailyBonusActivity = true;
                checkedGameState = CheckedGameViewState.copy(checkedGameState, false);
            } else if (requestCode == TokenPurchaseActivity.REQUEST_CODE) {
                showTokensPopup = true;
            }
        }
    }

    // Hides progress, then asks the server for new values under the given event on the io
    // scheduler and applies them on the main thread. Token and entry counts are read before the
    // request, so the animations can count from the old value to the new one. A null result, a
    // loading game dialog, or missing data each ends the handling early; the last two happen after
    // the bonus icon and the unlocked games have been refreshed.
    @Override
    public void doUpdateValues(final Constants.UpdateValuesEvents update) {
        hideProgressDialog();
        setProgressIndicator(false);

        final Initialize initialize = Initialize.get();
        if (initialize == null) {
            trackerUtil.track("doUpdtInitEmptyLa");
            return;
        }

        final User user = initialize.getUser();
        if (user == null) {
            return; // error.
        }

        resolvePromoCode();

        final long startingCoins = user.getTokens();
        final long startingEntries = user.getNextDrawingEntries();
        updateValuesDisposable = Maybe.fromCallable(() -> UpdateValues.updateValues(LobbyActivity.this, update.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateValues -> {
                    if (updateValues == null) {
                        return; // error.
                    }

                    setupNextPrizeDate();
                    // Under the staging preference, a toast reports whether the response carried a
                    // lobby popup.
                    if (ZalvoTixApplication.APP.getAppPreferences().getBoolean("PREF_KEY_WANTS_STAGING", false)) {
                        if (updateValues.getLobbyPopup() == null) {
                            Toast.makeText(LobbyActivity.this, "Got response with null ad", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LobbyActivity.this, "Got ad with image " + updateValues.getLobbyPopup().getImageName(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    unlockGamesWhenPopulated();


                    DailyBonus dailyBonus = updateValues.getDailyBonus();

                    TrackerUtil.init(this);
                    // Nothing is shown over a game that is loading; a daily bonus that arrives
                    // then is only logged.
                    if (LoadingGameDialog.isLoading(getSupportFragmentManager())) {
                        if (dailyBonus != null) {
                            TrackerUtil.trackStatically("bonusDataDuringGameLoading");
                        }
                        return;
                    }

                    Initialize initialize1 = Initialize.get();
                    if (initialize1 == null) {
                        TrackerUtil.trackStatically("bonusDataDuringEmptyInit");
                        return;
                    }

                    InitializationData data = initialize1.getData();
                    if (data == null) {
                        TrackerUtil.trackStatically("bonusDataDuringEmptyInitData");
                        return;
                    }

                    layOutEntriesCounter(updateValues.getUser().getNextDrawingEntries());


                    // Branch order: a daily bonus wins and goes to the mega-bonus wheel.
                    // Otherwise, a game kept after the daily bonus or after the auth-end Great is
                    // opened and both flags are reset. Otherwise, a lobby popup is shown, taken
                    // from the response first and from the initialization data second.
                    if (dailyBonus != null) {
                        data.setBonusScratchesToAward(dailyBonus.getScratchBonus());
                        goingToDailyBonus = true;

                        megaBonusViewModel.megaWheelRequestWithMegaBonus(updateValues);

                    } else if ((onResultFromDailyBonusActivity || onGreatClicked) && checkedGameState != null && checkedGameState.game != null) {
                        openInstantWinGame(ZalvoTixApplication.APP.getAppPreferences(),
                                true, checkedGameState.game, onGreatClicked);
                        onResultFromDailyBonusActivity = false;
                        onGreatClicked = false;

                    } else
                        // popup from the response, otherwise from the initialization data
                        if ((updateValues.getLobbyPopup() != null || data.getInitializationPopup() != null)) {
                            LobbyPopup pop = null;
                            boolean isPopupFromResponse = updateValues.getLobbyPopup() != null;
                            if (isPopupFromResponse) {
                                pop = updateValues.getLobbyPopup();
                            } else {
                                pop = data.getInitializationPopup();
                            }
                            // For a popup that grants tokens or entries, the runnable given to
                            // displayPopUp flies 10 symbols to that counter. Example: 1,000 tokens
                            // before and 2,000 after give an increment of 100, so the label steps
                            // 1,100 up to 2,000, and end() sets the exact server value. Integer
                            // division drops remainders: 1,000 to 1,005 gives 0 per step, and only
                            // end() moves the label.
                            if (pop.getBonusTokens() > 0 || pop.getBonusEntries() > 0) {
                                final LobbyPopup mPop = pop;
                                displayPopUp(pop, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPop.getBonusTokens() > 0) {
                                            long increment = (updateValues.getUser().getTokens() - startingCoins) / 10;
                                            animateBonus(null, mTokensValue, new SimpleAnimatorListener() {
                                                long value = startingCoins;

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    super.onAnimationEnd(animator);
                                                    value += increment;
                                                    String tokens = NumberUtils.commaSeparatedNumber(value);
                                                    if (Initialize.trackAndroid()) {
                                                        FirebaseWrapper.get(LobbyActivity.this).track("bnsAnmEnd", AnalyticsProvider.mapOf("bef", String.valueOf(mTokensValue.getText()), "tkns", tokens, "time", String.valueOf(LocalDateTime.now())));
                                                    }
                                                    mTokensValue.setText(tokens);
                                                }

                                                @Override
                                                public void end() {
                                                    try {
                                                        String tokens = NumberUtils.commaSeparatedNumber(
                                                                updateValues.getUser().getTokens()
                                                        );
                                                        if (Initialize.trackAndroid()) {
                                                            FirebaseWrapper.get(LobbyActivity.this).track(
                                                                    "bnsEnd",
                                                                    AnalyticsProvider.mapOf(
                                                                            "bef", String.valueOf(mTokensValue.getText()),
                                                                            "tkns", tokens,
                                                                            "time", String.valueOf(LocalDateTime.now())
                                                                    )
                                                            );
                                                        }
                                                        mTokensValue.setText(tokens);
                                                    } catch (Exception exp) {
                                                        exp.printStackTrace();
                                                    }
                                                }
                                            }, 10, R.drawable.hud_icon_fly_coins);
                                        } else {

                                            long increment = (updateValues.getUser().getNextDrawingEntries() - startingEntries) / 10;


                                            animateBonus(null, mEntriesValue, new SimpleAnimatorListener() {
                                                long value = startingEntries;

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    value += increment;
                                                    layOutEntriesCounter(value);
                                                }

                                                @Override
                                                public void end() {
                                                    layOutEntriesCounter(updateValues.getUser().getNextDrawingEntries());
                                                }
                                            }, 10, R.drawable.hud_icon_fly_entries);

                                            Log.d(TAG, "next:" + updateValues.getUser().getNextDrawingEntries());
                                        }
                                    }
                                }, 1000, update);

                            } else {
                                // A popup without a grant just chains to
                                // renderTokensPopupAndUpdateValues.
                                displayPopUp(pop, this::renderTokensPopupAndUpdateValues, 1000);
                            }

                            // The shown popup is cleared from its source so it appears only once.
                            if (isPopupFromResponse) {
                                updateValues.setLobbyPopup(null);
                            } else {
                                data.setInitializationPopup(null);
                            }
                        } else if ((data.getInitializationPopup() != null && !isGetPromo)) {
                            // Marks the initialization popup as shown for the process before
                            // showing it with a burst and a sound. The burst frame hides after one
                            // second, and the token flow follows a second later.
                            isGetPromo = true;

                            LobbyPopup popup = data.getInitializationPopup();
                            displayPopUp(popup, () -> {
                                bonusAnimationFrame.setVisibility(View.VISIBLE);
                                if (popup.getBonusTokens() > 0) {
                                    animateExplosion(
                                            DailyBonusActivity.ExplosionType.TOKENS,
                                            bonusAnimationFrame);
                                } else if (popup.getBonusEntries() > 0) {
                                    animateExplosion(
                                            DailyBonusActivity.ExplosionType.ENTRIES,
                                            bonusAnimationFrame);
                                }
                                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.claimbonus);
                                onlyHandler.postDelayed(() -> {
                                    bonusAnimationFrame.setVisibility(View.GONE);
                                    bonusAnimationFrame.postDelayed(this::renderTokensPopupAndUpdateValues, 1000);
                                }, 1000);
                            }, 1000);
                            data.setInitializationPopup(null);
                        }

                    // Whichever branch ran, the HUD then takes the tokens, the scratch total and
                    // the club tier from the latest data.
                    Optional.ofNullable(Initialize.get())
                            .map(Root::getUser)
                            .map(User::getTokens)
                            .map(NumberUtils::commaSeparatedNumber)
                            .ifPresent((tokens) -> mTokensValue.setText(tokens));


                    Optional.ofNullable(Initialize.get())
                            .map(Root::getUser)
                            .map(user1 -> user1.getScratchesRegular() + user1.getScratchesBonus())
                            .ifPresent((count) -> mScratchCardsButton.setText(String.valueOf(count)));

                    Optional.ofNullable(updateValues)
                            .map(Root::getUser)
                            .map(User::getSubscribeState)
                            .ifPresent(this::updatePlayerClubUiAndTotalBonusBage);

                    Optional.ofNullable(updateValues)
                            .map(Root::getUser)
                            .map(User::getSubscribeState)
                            .ifPresent(this::updatePlayerClubUiAndTotalBonusBage);

                    Optional.ofNullable(updateValues)
                            .map(Root::getUser)
                            .map(User::getLevel).map((lvl) -> {
                                Map<String, String> params = new HashMap<>();
                                params.put("level", lvl.toString());
                                return params;
                            })
                            .executeIfPresent(this::temp);

                    Optional.ofNullable(updateValues)
                            .map(Root::getUser)
                            .map(User::getUserRank).map((userRank) -> {
                                Map<String, String> params = new HashMap<>();
                                params.put("rank", userRank.getRankAsString());
                                return params;
                            })
                            .executeIfPresent(this::temp);
                });
    }

    private void temp(Map<String, String> userRank) {
    }

    // Set by onActivityResult for request 1001, and reset once doUpdateValues has reopened the
    // game.
    private boolean onResultFromDailyBonusActivity;
    ImageView classicSeparator;
    ImageView secondSeparator;

    private boolean showTokensPopup;

    /**
     * Sweeps button
     */
    private FrameLayout sweepContainer;

    private ImageView sweepContainerText;

    // Acts only after the grid has been built. Clearing shownLobbyData lets the next loader result
    // build the grid again, and getMessages is requested.
    private void renderTokensPopupAndUpdateValues() {
        if (shownLobbyData) {
            shownLobbyData = false;
            getMessages();
        }
    }

    private AsyncTask updateAsync;

    // Cancels a still-running task with interruption and forgets it; a finished task is left as it
    // is.
    private void stopUpdateAsyncTask() {
        if (updateAsync != null && updateAsync.getStatus() != AsyncTask.Status.FINISHED) {
            updateAsync.cancel(true);
            updateAsync = null;
        }
    }

    // Clears the frame's views when the explosion ends; its size argument is 750 dp converted to
    // pixels.
    @Override
    protected void animateExplosion(DailyBonusActivity.ExplosionType type, final FrameLayout fl) {
        StWAnimationsUtils.animateExplosion(type, fl, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fl.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, WindowsUtils.getPixelsInDPs(this, 750f));
    }

    // Only logs; the click goes no further.
    @Override
    public void stealClick(View v) {
        Log.d(TAG, "stealClick");
    }

    // Waits for the longest outro of the last popup plus 200 ms before refreshing values, so the
    // request starts after the popup has animated out. Example: outros of 0.5 s and 1.2 s give
    // 1,200 + 200 = 1,400 ms. Intro animations are ignored. The delayed post is on onlyHandler,
    // which onPause clears.
    @Override
    public void dismissNewsPopup(View v, boolean isDoUpdateValuesNeeded) {
        super.dismissNewsPopup(v, isDoUpdateValuesNeeded);
        int longestAnimation = 0;
        if (getLastDisplayedPopup() != null && getLastDisplayedPopup().getAnimations() != null) {
            for (PopupAnimation popupAnimation : getLastDisplayedPopup().getAnimations()) {
                if (!popupAnimation.isIntro()) { //outro
                    longestAnimation = Math.max((int) (popupAnimation.getAnimationDurationSeconds() * 1000), longestAnimation);
                }
            }
        }
        int delayBeforePostingUpdateValues = 200 + longestAnimation;

        onlyHandler.postDelayed(() -> {
            if (isDoUpdateValuesNeeded) {
                doUpdateValues(!ZalvoTixApplication.APP.getAppPreferences().getBoolean(PREF_KEY_VISITED_LOBBY_YET, false) ?
                        Constants.UpdateValuesEvents.LOBBY_ENTER : Constants.UpdateValuesEvents.LOBBY_RETURN);
            }
        }, delayBeforePostingUpdateValues);

    }

    // Dismissal without a flag always refreshes values afterwards.
    @Override
    public void dismissNewsPopup(View v) {
        dismissNewsPopup(v, true);
    }

    @Override
    public void dismissWallPopup(View v) {
        findViewById(R.id.lobby_game_wall_popup_holder).setVisibility(View.GONE);
    }

    // Two passes. First, user-unlocked ids that have a tile are unlocked through Initialize's own
    // Game; this pass is skipped until the grid has tiles. Second, every game flagged unlocked is
    // unlocked.
    private void unlockGamesWhenPopulated() {
        final Initialize initialize = Initialize.get();
        if (initialize != null && !gameToGameButtonMap.isEmpty()) {
            User user = initialize.getUser();
            if (user != null) {
                if (user.getUnlockedGames() != null && !user.getUnlockedGames().isEmpty()) {
                    for (String unlockedGameId : user.getUnlockedGames()) {
                        Game game = null;
                        for (String gameId : gameToGameButtonMap.keySet()) {
                            if (gameId.equals(unlockedGameId)) {
                                game = Initialize.get().getGameForGameId(gameId);
                                break;
                            }
                        }

                        if (game != null) {
                            unlockGame(game);
                        }
                    }
                }
            }
        }
        List<Game> games = InitializeUtil.getGames();
        if (games != null && !games.isEmpty()) {
            for (Game game : games) {
                if (game.isUnlocked()) {
                    unlockGame(game);
                }
            }
        }
    }

    // Flies count bonus symbols along one curve to animateTo, in coordinates relative to the
    // overlay. The curve starts at the center of animateFrom, offset by half the coin drawable, or
    // at the bottom center of the screen when animateFrom is null, and ends at animateTo's center.
    // listener gets every symbol's animator events, and its end() runs once after all of them have
    // finished and been removed. Each call also logs the claim time, in New York time, to
    // analytics.
    protected void animateBonus(View animateFrom, View animateTo, final SimpleAnimatorListener listener, int count, final int... bonusSymbolResIds) {

        Log.d("HourlyTAG", "ANIMATE BONUS");
        //Last Hourly Bonus Claimed
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String newDate = dateFormat.format(date);

        Map<String, Object> properties = new HashMap<>();
        properties.put("Date", newDate);
        properties.put("userId", DataModule.provideRepo().userId());
        analyticsProvider.track("Last_Hourly_Bonus_Claimed", properties);
        analyticsProvider.setCustomUserAttribute("Last Hourly Bonus Claimed Date", newDate);


        final int[] targetImageViewLocation = new int[2];
        final int[] targetImageViewLocationInWindow = new int[2];
        final int[] sourceViewLoc = new int[2];
        final AnimatorPath animatorPath = new AnimatorPath();

        mLobbyProgressViewHideHelper.getLocationInWindow(targetImageViewLocation);

        animateTo.getLocationInWindow(targetImageViewLocationInWindow);
        // animateTo's window position minus the overlay's window position gives its place inside
        // the overlay.
        targetImageViewLocation[0] = targetImageViewLocationInWindow[0] - targetImageViewLocation[0];
        targetImageViewLocation[1] = targetImageViewLocationInWindow[1] - targetImageViewLocation[1];

        int initialAnimFromX = targetImageViewLocation[0] + animateTo.getWidth() / 2;
        int initialAnimFromY = targetImageViewLocation[1] + animateTo.getHeight() / 2;

        int initialAnimToX;
        int initialAnimToY;

        DisplayMetrics metrics = DisplayUtils.getMetrics(this);
        initialAnimToX = metrics.widthPixels / 2;
        initialAnimToY = metrics.heightPixels;
        Drawable bouncerDrawable = getResources().getDrawable(R.drawable.hud_icon_fly_coins);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bouncerDrawable.getIntrinsicWidth(), bouncerDrawable.getIntrinsicHeight());

        float controlYMultiplier = 1 / 2f;
        int heightOfControlPoint = 0;

        // Only with a source view: its center becomes the start, and the first control point is
        // pushed down by startY / 1.5.
        if (animateFrom != null) {
            animateFrom.getLocationInWindow(sourceViewLoc);

            initialAnimToX
                    = (int) (sourceViewLoc[0] + animateFrom.getMeasuredWidth() / 2f
                    - bouncerDrawable.getIntrinsicWidth() / 2.0);

            initialAnimToY
                    = (int) (sourceViewLoc[1] + animateFrom.getMeasuredHeight() / 2f
                    - bouncerDrawable.getIntrinsicHeight() / 2.0);

            heightOfControlPoint = (int) (initialAnimToY / 1.5f);

        }

        int xOffsetForY = 0;

        // Horizontal push applied to both control points. A target left of the start bends the
        // curve left by half the gap, but by at least 150 scaled-density pixels; otherwise the
        // curve bends right by half the gap.
        if (targetImageViewLocation[0] < initialAnimToX) {
            xOffsetForY =
                    (int) -Math.max((int) ((initialAnimToX - targetImageViewLocation[0]) * controlYMultiplier),
                            1 * metrics.scaledDensity * 150);
        } else {
            xOffsetForY = (int) ((targetImageViewLocation[0] - initialAnimToX) * controlYMultiplier);
        }
        animatorPath.moveTo(initialAnimToX, initialAnimToY);

        // Control points sit one third and two thirds of the way along. Example with no source on
        // a 1000×1800 screen, scaledDensity 2, and a 100×100 target whose top-left is (150, 50):
        // xOffsetForY = −max(175, 300) = −300, the first control is (100, 1233), the second (0,
        // 666), and the end (200, 100).
        int currA = (int) (initialAnimToX - (initialAnimToX - initialAnimFromX) / 3f) + xOffsetForY;
        int currB = (int) (initialAnimToY - (initialAnimToY - initialAnimFromY) / 3f) + heightOfControlPoint;
        int a = (int) (initialAnimToX - (initialAnimToX - initialAnimFromX) / 1.5f) + xOffsetForY;
        int b = (int) (initialAnimToY - (initialAnimToY - initialAnimFromY) / 1.5f);

        animatorPath.curveTo(currA, currB,
                a, b, initialAnimFromX, initialAnimFromY);

        final Object[] path = animatorPath.getPoints().toArray();
        final List<View> viewsArray = new ArrayList<>();
        final List<Animator> animatorList = new ArrayList<>();
        AnimatorSet animator = new AnimatorSet();
        // Each symbol is its own view, given its index along the path and starting transparent.
        // Symbols cycle through the given resources (with two ids, even indices take the first),
        // and all are sized by the coin drawable. They are added at index 0, below the overlay's
        // other children.
        for (int i = 0; i < count; i++) {

            AnimatableImageView bouncer = new AnimatableImageView(this, i, path, 1, 1);
            viewsArray.add(bouncer);
            bouncer.setAlpha(0f);
            bouncer.setScaleType(ImageView.ScaleType.FIT_XY);
            bouncer.setImageResource(
                    bonusSymbolResIds[i % bonusSymbolResIds.length]
            );
            mLobbyProgressViewHideHelper.addView(bouncer, 0, layoutParams);
            final Animator anim = bouncer.getAnimator();
            anim.addListener(listener);
            animatorList.add(anim);

        }
        animator.playTogether(animatorList);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (View view : viewsArray) {
                    mLobbyProgressViewHideHelper.removeView(view);
                }
                animatorList.clear();
                viewsArray.clear();

                if (listener != null) {
                    listener.end();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    // Opens the purchase screen only in store mode; otherwise the tap does nothing.
    @Override
    public void showTokenPurchase(View view) {
        Optional.ofNullable(Initialize.get())
                .map(Initialize::getData)
                .map(InitializationData::getClientSettings)
                .map(ClientSettings::isStoreMode)
                .filter(isStoreMode -> isStoreMode)
                .executeIfPresent(isStoreMode -> LobbyNavigator.navigateToTokenPurchaseActivity(this));
    }

    // Hides every tip view and clears tipUp, so back no longer treats the tips as being up.
    public void hideTips(View v) {
        findViewById(R.id.lobby_hiw_popup_holder).setVisibility(View.INVISIBLE);
        findViewById(R.id.lobby_tip_winner).setVisibility(View.INVISIBLE);
        findViewById(R.id.lobby_tip_gift).setVisibility(View.INVISIBLE);
        findViewById(R.id.lobby_hide_tips).setVisibility(View.INVISIBLE);
        tipUp = false;
    }

    // Both instant-win games are required; with either one missing, the boards are left as they
    // are. Icons are tried by a local id first, then by URL.
    private void setupIWGames(Game classicGame, Game premiumGame) {
        if (classicGame != null && premiumGame != null) {
            allowPlayable(mClassicGameFrame, classicGame);
            allowPlayable(mPremiumGameFrame, premiumGame);
            ImageLoader.create(this)
                    .getItemById("local_" + Client.removeFolders(premiumGame.getImageUrls().getMainIcon()),
                            Constants.IMAGES_ICONS_FOR_GAME.get(premiumGame.getId()))
                    .getItemByUrl(getImageUrl(premiumGame.getImageUrls().getMainIcon()))
                    .getImage(mIwIconPremium);
            ImageLoader.create(this)
                    .getItemById("local_" + Client.removeFolders(classicGame.getImageUrls().getMainIcon()),
                            Constants.IMAGES_ICONS_FOR_GAME.get(classicGame.getId()))
                    .getItemByUrl(getImageUrl(classicGame.getImageUrls().getMainIcon()))
                    .getImage(mIwIconClassic);
        }
    }

    // The premium and classic board images come from the graphics registered under these ids.
    void setImageIW() {
        setImage((ImageView) findViewById(R.id.lobby_iw_premium_image), "iw_hr_image_android");
        setImage((ImageView) findViewById(R.id.lobby_iw_classic_image), "iw_mm_image_android");
    }

    private boolean hasData() {
        return Initialize.get() != null && Initialize.get().getData() != null;
    }

    // Loads the graphic registered under id into img at original size, since Glide treats
    // Integer.MIN_VALUE as that. Missing data, a null view or a missing graphic skip the load.
    void setImage(ImageView img, String id) {
        if (!hasData()) {
            return;
        }
        if (img != null) {
            String imageName = getImageNameById(id);
            String imageUrl = Client.getImageURL(Initialize.get().getData().getContentEndpoint(), imageName);
            if (!imageName.isEmpty()) {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(imageUrl))
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .into(img);
            }
        }
    }

    // Returns the first graphic whose id matches, ignoring case; returns "" when there is no match
    // or no data.
    String getImageNameById(String id) {
        if (!hasData()) {
            return "";
        }
        for (Graphic graphic : Initialize.get().getData().getGraphics()) {
            if (graphic.getGraphicId().equalsIgnoreCase(id)) {
                return graphic.getGraphicValue();
            }
        }
        return "";
    }

    // Also remembered in isShowIWBigBoards for the grid builder.
    private void showBoardIW(boolean show) {
        isShowIWBigBoards = show;
        List<View> boards = new ArrayList<>();
        boards.add(mPremiumGameFrame);
        boards.add(mClassicGameFrame);
        for (int i = 0; i < boards.size(); i++) {
            View board = boards.get(i);
            if (board != null) {
                if (show) {
                    board.setVisibility(View.VISIBLE);
                } else {
                    board.setVisibility(View.GONE);
                }
            }
        }
    }

    // Ignored unless the view is visible.
    public void openHowItWorks(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            startActivitySafely(this,
                    new Intent(this, HowItWorksActivity.class));
        }
    }

    // Claims the hourly bonus on the io scheduler and animates the result on the main thread.
    // Errors go to the logger, and the composite disposes a pending claim in onDestroy.
    public void claimBonus() {
        Disposable disposable = Completable.fromCallable(() -> ClaimBonus.claimHourlyBonus(ZalvoTixApplication.APP))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::renderClaimBonus, RxLogger.throwable());
        mCompositeDisposable.add(disposable);
    }

    // Needs a user and data. The start values are read from the user held by Initialize when this
    // runs. With scratch cards on, 10 scratch symbols fly from the coin icon to the scratch
    // counter; otherwise coins and entries fly to the tokens counter.
    private void renderClaimBonus() {
        Initialize initialize = Initialize.get();
        if (initialize != null && initialize.getUser() != null && initialize.getData() != null) {
            Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.claimbonus);
            final User user = Initialize.get().getUser();
            final long startingCoins = user.getTokens();
            final long startingEntries = user.getNextDrawingEntries();
            final long startingBonusScratchCards = user.getScratchesBonus();
            final long startingRegularScratchCards = user.getScratchesRegular();
            InitializationData data = Initialize.get().getData();
            if (data != null && data.getClientSettings() != null && data.getClientSettings().isEnableScratchCards()) {
                final float increment = (user.getScratchesBonus() + user.getScratchesRegular()
                        - startingBonusScratchCards - startingRegularScratchCards) / 10f;
                // The first symbol is green when bonus scratches grew and gold otherwise; the
                // second is gold when regular ones grew and green otherwise; the 10 symbols
                // alternate between the two. Each symbol start adds a tenth of the gain to the
                // shown count, and end() writes the exact total.
                animateBonus(mBonusGameIcon, mScratchCardsButton, new SimpleAnimatorListener() {
                    float value = startingRegularScratchCards + startingBonusScratchCards;

                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        value += increment;
                        updateScratchCardValue((int) value);
                    }

                    @Override
                    public void end() {
                        setupNextPrizeDate();
                        updateScratchCardValue(user.getScratchesBonus() + user.getScratchesRegular());
                    }
                }, 10, startingBonusScratchCards < user.getScratchesBonus()
                                ? R.drawable.hud_icon_fly_scratcher_green
                                : R.drawable.hud_icon_fly_scratcher_gold,
                        startingRegularScratchCards < user.getScratchesRegular()
                                ? R.drawable.hud_icon_fly_scratcher_gold
                                : R.drawable.hud_icon_fly_scratcher_green);
            } else {
                // Divided by 5 because the 10 symbol ends alternate: even indices step the tokens
                // and odd ones the entries, so each counter moves 5 times. Example: 500 to 1,000
                // entries gives 100 per step.
                final long incrementEntries = (long) ((user.getNextDrawingEntries() - startingEntries) / 5f);
                final long incrementToken = (long) ((user.getTokens() - startingCoins) / 5f);
                animateBonus(mBonusGameIcon, mTokensValue, new SimpleAnimatorListener() {
                    long valueEntries = startingEntries;
                    long valueToken = startingCoins;
                    int index = 0;

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        valueEntries += incrementEntries;
                        valueToken += incrementToken;
                        // alternate between the tokens and the entries counter
                        if (index % 2 == 0) {
                            String tokens = NumberUtils.commaSeparatedNumber(valueToken);
                            if (Initialize.trackAndroid()) {
                                FirebaseWrapper.get(LobbyActivity.this).track("clmBns", AnalyticsProvider.mapOf("bef", String.valueOf(mTokensValue.getText()), "tkns", tokens, "time", String.valueOf(LocalDateTime.now())));
                            }
                            mTokensValue.setText(tokens);
                        } else {
                            layOutEntriesCounter(valueEntries);
                        }
                        index++;
                    }

                    @Override
                    public void end() {
                        setupNextPrizeDate();
                        layOutEntriesCounter(user.getNextDrawingEntries());
                        String tokens = NumberUtils.commaSeparatedNumber(user.getTokens());
                        if (Initialize.trackAndroid()) {
                            FirebaseWrapper.get(LobbyActivity.this).track("clmBnsEnd", AnalyticsProvider.mapOf("bef", String.valueOf(mTokensValue.getText()), "tkns", tokens, "time", String.valueOf(LocalDateTime.now())));
                        }
                        mTokensValue.setText(tokens);
                    }
                }, 10, R.drawable.hud_icon_fly_coins, R.drawable.hud_icon_fly_entries);
            }
        }
    }

    // Restarts through the launch screen with CLEAR_TOP, which closes activities above an existing
    // LaunchActivity in the task.
    private void resetLobby() {
        ArrayList<Integer> flags = new ArrayList<>();
        flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switchActivityFlag(LaunchActivity.class, flags);
    }

    // Offered only when buying games is enabled, after cancelling the pending wall action on
    // onlyHandler. No thanks and cancel both close the wall popup.
    @Override
    public void unlockWallPress(View v) {
        Initialize initialize = Initialize.get();
        if (initialize != null && initialize.getData() != null && initialize.getData().isBuyGameEnabled()) {
            onlyHandler.removeCallbacks(unlockWallTimerAction);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_dialog_iab_game)
                    .setMessage(R.string.dialog_message_iab_game)
                    .setNeutralButton(R.string.dialog_no_thanks, (dialog, which) -> dismissWallPopup(null))
                    .setPositiveButton(R.string.dialog_purchase, (dialog, which) -> {
                    })
                    .setOnCancelListener(dialog -> dismissWallPopup(null))
                    .show();
        }
    }

    // True while the first-play tips are up; back then hides them before finishing.
    private boolean tipUp = false;

    // The game the player last chose and whether it is instant-win. It starts with no game and
    // false, so its flags can be read before any choice is made.
    private CheckedGameViewState checkedGameState = CheckedGameViewState.empty();
    private boolean goingToDailyBonus = false;
    // True once showLobbyData has built the grid; renderTokensPopupAndUpdateValues clears it.
    private boolean shownLobbyData = false;

    private View.OnClickListener mGameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Game comes from the tile's tag, set by allowPlayable.
            trackerUtil.track("gameBtnClck");
            final Game game = (Game) v.getTag();
            InstrumentedUtil.trackAnalytics(
                    "Slot Machine Click",
                    "Name", game.getName());

            StWAnimationsUtils.animateButtonClick(v, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    trackerUtil.track("gameBtnClckAnmStrt");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    trackerUtil.track("gameBtnClckAnmEnd");
                    SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
                    Initialize initialize = Initialize.get();

                    boolean instantWin = game.getId().equals(initialize.getInstantWinnerGame()) || game.getId().equals(initialize.getInstantWinnerClassicGame());
                    // A guest on an instant-win game is remembered with instantWin set and offered
                    // the sign-in (onDismissClicked goes on to the game); a player gets the
                    // instant-win dialog.
                    if (instantWin && initialize.getUser().isGuest()) {
                        checkedGameState = new CheckedGameViewState(game, true);
                        FragmentExt.lazy(getSupportFragmentManager(), AuthBeginFragment::newInstance, "AuthBeginFragment");
                        return;
                    } else if (instantWin) {
                        openInstantWinGame(prefs, true, game, false);
                        return;
                    } else {
                        trackerUtil.track("gameBtnClckAnmEnd", "isInstWin", String.valueOf(instantWin));
                        if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
                            prefs.edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
                        }
                        checkedGameState = new CheckedGameViewState(game, false);
                    }
                    // Ordinary games drop the sparkle background, and the loading dialog opens the
                    // slot machine unless state is already saved.
                    trackerUtil.track("gameLoading");
                    mBackgroundSparkleHolder.setBackground(null);
                    LoadingGameDialog.getInstance()
                            .Init(game.getId(), game.getImageUrls().getLoadingImage())
                            .setCallback(new LoadingGameDialog.Callback() {
                                @Override
                                public void onLoadingGameComplete() {
                                    if (getSupportFragmentManager().isStateSaved()) {
                                        return;
                                    }


                                    Log.d(TAG, "tutorial onLoadingGameComplete :( :");
                                    dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
                                    openActivity(SlotMachineActivity.class, "_game_id_", game.getId());

                                }

                                @Override
                                public void onLoadGameError() {

                                }
                            })
                            .showDialog(getSupportFragmentManager(), "fragment_loading_game");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    trackerUtil.track("gameBtnClckAnmCncl");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    trackerUtil.track("gameBtnClckAnmRpt");
                }
            });
        }
    };

    // Immutable, serializable pair saved in onSaveInstanceState; copy keeps the game and sets a
    // new instantWin.
    private static class CheckedGameViewState implements Serializable {
        private final Game game;
        private final boolean instantWin;

        static CheckedGameViewState empty() {
            return new CheckedGameViewState(null, false);
        }

        static CheckedGameViewState copy(final CheckedGameViewState state, boolean instantWin) {
            return new CheckedGameViewState(state.game, instantWin);
        }

        CheckedGameViewState(final Game game, final boolean instantWin) {
            this.game = game;
            this.instantWin = instantWin;
        }
    }

    // Main-looper handler used only for the delayed reset.
    private Handler handler = new Handler(Looper.getMainLooper());
    FrameLayout bonusAnimationFrame;

    // Marks the Game held by Initialize for that id as unlocked, makes its tile playable, and
    // hides its lock icon on the UI thread. A tile missing from the map is skipped by both
    // allowPlayable and the lock step.
    private void unlockGame(final Game game) {
        if (Initialize.get() == null) {
            return;
        }
        Initialize.get().getGameForGameId(game.getId()).setUnlocked(true);
        try {
            allowPlayable(gameToGameButtonMap.get(game.getId()), game);
        } catch (Exception exp) {
            Log.e(TAG, "exception unlocking game", exp);
        }

        runOnUiThread(() -> {
            ViewGroup parent = gameToGameButtonMap.get(game.getId());
            if (parent != null) {
                View requiredLevel = parent.findViewById(R.id.icon2);
                if (requiredLevel != null) {
                    requiredLevel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    // A null view is skipped; the tag is what mGameOnClickListener reads.
    private void allowPlayable(final View fl, final Game g) {
        if (fl != null) {
            fl.setOnClickListener(mGameOnClickListener);
            fl.setTag(g);
        }
    }

    // One listener per ad tile, switching on the ad's action when tapped. Game actions load a
    // game, WEB opens the in-app web view with the URL and title, WEBEXTERNAL sends an ACTION_VIEW
    // intent, and GIFTS and FRIENDS send guests to the Facebook connect screen first.
    private void addClickListenerToLobbyGameAd(View view, final LobbyGameAd lobbyGameAd) {
        view.setOnClickListener((viewParam) -> {
            switch (lobbyGameAd.getAction()) {
                case GAME:
                    possiblyShowAGame(lobbyGameAd.getActionArgument());
                    break;
                case INSTANTWINGAME:
                    possiblyShowAGame(getIWGame().getId());
                    break;
                case INSTANTWINCLASSICGAME:
                    possiblyShowAGame(getIWClassicGame().getId());
                    break;
                case IAP:
                    showTokenPurchase(null);
                    break;
                case WEB:
                    switchActivity(HotSpotWebViewActivity.class,
                            "BUNDLE_KEY_HOTSPOT_URL",
                            lobbyGameAd.getActionArgument(),
                            "BUNDLE_KEY_HOTSPOT_TITLE",
                            lobbyGameAd.getActionArgumentExtra());
                    break;
                case WEBEXTERNAL:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(lobbyGameAd.getActionArgument()));
                    startActivitySafely(this, intent);
                    break;
                case FBREG:
                    if (Initialize.trackAndroid()) {
                        FirebaseWrapper.get(this).track("fbReg", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                    }
                    registerFacebook();
                    break;
                case APPSTORE:
                    openAppStore();
                    break;
                case HOWITWORKS:
                    switchActivity(HowItWorksActivity.class);
                    break;
                case CONTACTUS:
                    Support.showConversation(this);
                    break;
                case INFO:
                    openActivity(SettingsActivity.class);
                    break;
                case FAQS:
                    Support.showFAQs(this);
                    break;
                case ACCOUNT:
                    openMyAccount();
                    break;

                case TRANSACTIONS:
                    switchActivity(TransactionsActivity.class);
                    break;
                case ENTRIES:
                    switchActivity(LobbyActivity.class, IS_NEED_SHOWMY_ENTIRES_SCREEN, true);
                    break;
                case LEADERBOARD:
                    switchActivity(LeaderboardActivity.class);
                    break;
                case GIFTS:
                    if (Initialize.get().getUser().isGuest()) {
                        switchActivity(SecondFacebookLoginActivity.class,
                                "BUNDLE_KEY_TYPE",
                                SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
                    } else {
                        switchActivity(GiftsActivity.class);
                    }
                    break;
                case FRIENDS:
                    if (Initialize.get().getUser().isGuest()) {
                        switchActivity(SecondFacebookLoginActivity.class,
                                "BUNDLE_KEY_TYPE",
                                SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
                    } else {
                        switchActivity(FriendsActivity.class);
                    }
                    break;
                case LEGAL:
                    switchActivity(LegalStuffActivity.class);
                    break;
            }
        });
    }

    // Builds the game grid once per shownLobbyData cycle. The GridLayout has two rows and a column
    // count sized from the games and ads: 9 games, 3 ads and 3 classic games give (9 + 3 + 2) / 2
    // + 1 = 8 columns, plus 1 because 3 is odd. Earlier grids are removed from the wrapper first.
    // Tiles are placed in gl.post, after layout, because their sizes come from gl.getHeight().
    private void showLobbyData(InitializationData lobbyData, int versionLobby, Map<String, String> gameImages) {
        if (!hasData()) {
            return;
        }

        Log.d(TAG, "Show lobby data :" + shownLobbyData);
        if (!shownLobbyData) {
            shownLobbyData = true;

            LayoutInflater inflater = LayoutInflater.from(this);
            final List<LobbyGameAd> lobbyGameAds = Initialize.get().getData().getLobbyGameAds();

            final GridLayout gl = new GridLayout(this);
            gl.setClipChildren(false);
            gl.setColumnCount((lobbyData.getGames().size() + lobbyGameAds.size() + 2) / 2 + 1);
            List<Game> games = lobbyData.getGames();
            {
                Initialize initialize = Initialize.get();
                Game iwCGame = null;
                Game iwGame = null;
                int classicGamesCount = 0;
                for (Game g : games) {
                    if (g.getId().equals(initialize.getInstantWinnerClassicGame())) {
                        iwCGame = g;
                    }
                    if (g.getId().equals(initialize.getInstantWinnerGame())) {
                        iwGame = g;
                    }
                    if (g.isClassic()) {
                        classicGamesCount++;
                    }
                }


                setupIWGames(iwCGame, iwGame);

                // Add one extra column when the number of classic games is odd
                if (classicGamesCount % 2 == 1) {
                    gl.setColumnCount(gl.getColumnCount() + 1);
                }
            }

            gl.setRowCount(2);
            gl.setClipChildren(false);
            ViewGroup gameWrapper = (ViewGroup) findViewById(R.id.lobby_game_wrapper);
            if (gameWrapper != null) {
                for (int i = gameWrapper.getChildCount() - 1; i >= 0; i--) {
                    if (gameWrapper.getChildAt(i) instanceof GridLayout) {
                        gameWrapper.removeViewAt(i);
                    }
                }
                gameWrapper.addView(gl);
            }

            // Both lists are sorted in place: games with new ones before classic ones and the
            // leaderboard last, and ads with NEW before CLASSIC.
            gl.post(() -> {
                Collections.sort(games, (game, other) -> {
                    if (game.getId().equalsIgnoreCase("leaderboard")) {
                        return 1;
                    } else if (other.getId().equalsIgnoreCase("leaderboard")) {
                        return -1;
                    } else if (game.isClassic() && !other.isClassic()) {
                        return 1;
                    } else if (!game.isClassic() && other.isClassic()) {
                        return -1;
                    }
                    return 0;
                });

                Collections.sort(lobbyGameAds, (lobbyGameAd, other) -> {
                    if (lobbyGameAd.getGameType().equals("CLASSIC") && other.getGameType().equals("NEW")) {
                        return 1;
                    } else if (lobbyGameAd.getGameType().equals("NEW") && other.getGameType().equals("CLASSIC")) {
                        return -1;
                    }
                    return 0;
                });

                // GridLayout.LayoutParams takes the row spec first, so the counter named column
                // picks one of the two grid rows and the one named row picks the grid column.
                // Tiles fill the top cell, then the bottom one, before moving right.
                Initialize initialize = Initialize.get();
                Game lastGame = null;
                int iGame = 0;
                int lobbyAdItr = 0;
                int column = 0;
                int row = 0;
                for (Game game : games) {
                    iGame++;

                    // The instant-win icons are loaded into the news popup on every build, even
                    // when those games are left out of the grid below.
                    if (game.getId().equals(initialize.getInstantWinnerGame())) {
                        ImageLoader.create(getApplicationContext()).
                                getItemById("local_" + Client.removeFolders(game.getImageUrls().getMainIcon()), Constants.IMAGES_ICONS_FOR_GAME.get(game.getId()))
                                .getItemByUrl(getImageUrl(game.getImageUrls().getMainIcon())).
                                getImage((ImageView) findViewById(R.id.news_popup_iw_icon));
                    } else if (game.getId().equals(initialize.getInstantWinnerClassicGame())) {
                        ImageLoader.create(getApplicationContext()).
                                getItemById("local_" + Client.removeFolders(game.getImageUrls().getMainIcon()), Constants.IMAGES_ICONS_FOR_GAME.get(game.getId()))
                                .getItemByUrl(getImageUrl(game.getImageUrls().getMainIcon()))
                                .getImage((ImageView) findViewById(R.id.news_popup_iw_classic_icon));
                    }

                    if (isShowIWBigBoards && (game.getId().equals(initialize.getInstantWinnerGame()) || game.getId().equals(initialize.getInstantWinnerClassicGame()))) {
                        continue;
                    }

                    if (lastGame != null) {
                        // At the first classic game after non-classic ones, the NEW ads go in. An
                        // odd count leaves the bottom cell empty and moves on to the next grid
                        // column.
                        if (game.isClassic() && !lastGame.isClassic() && lobbyGameAds.size() > 0) {
                            while (lobbyAdItr < lobbyGameAds.size() && lobbyGameAds.get(lobbyAdItr).getGameType().equals("NEW")) {

                                final ViewGroup fl = (ViewGroup) inflater.inflate(R.layout.lobby_game, gl, false);
                                fl.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
                                fl.findViewById(R.id.instant_win).setVisibility(View.INVISIBLE);
                                ImageView imageView = (ImageView) fl.findViewById(R.id.game_icon);

                                Glide.with(getApplicationContext())
                                        .load(Uri.parse(getImageUrl(lobbyGameAds.get(lobbyAdItr).getImageName())))
                                        .into(imageView);

                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                                        GridLayout.spec(column),
                                        GridLayout.spec(row)
                                );

                                params.height = gl.getHeight() / 2;
                                params.width = params.height;

                                gl.addView(fl, params);
                                addClickListenerToLobbyGameAd(fl, lobbyGameAds.get(lobbyAdItr));
                                column++;
                                if (column == 2) {
                                    row++;
                                    column = 0;
                                }
                                lobbyAdItr++;
                            }
                            if (column == 1) {
                                row++;
                                column = 0;
                            }
                        }

                        // The classic divider spans both rows, is as high as the grid and an
                        // eighth of that wide, and takes a grid column of its own.
                        if (game.isClassic() && !lastGame.isClassic()) {
                            classicSeparator = new ImageView(this);

                            if (column == 1) { // Jump to new row if second column reached.
                                row++;
                                column = 0;
                            }

                            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(column, 2), GridLayout.spec(row));
                            params.height = gl.getHeight();
                            params.width = gl.getHeight() / 8;
                            classicSeparator.setScaleType(ImageView.ScaleType.FIT_XY);
                            gl.addView(classicSeparator, params);
                            row++;
                            String separator = Initialize.get().getData().getGraphicById("classic_game_divider");
                            ImageLoader.create(getApplicationContext()).getItemById(Client.removeFolders(separator), "classic_divider_purple").getItemByUrl(getImageUrl(Initialize.get().getData().getGraphicById("classic_game_divider"))).getImage(classicSeparator);

                        }

                        // Before the leaderboard, a divider half the grid high and a quarter of it
                        // wide is placed in the next grid column, spanning both rows, and the
                        // leaderboard tile starts at the top of that same column.
                        if (game.getId().equalsIgnoreCase("leaderboard")) {

                            secondSeparator = new ImageView(this);

                            row++;

                            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(0, 2), GridLayout.spec(row));
                            params.height = gl.getHeight() / 2;
                            params.width = params.height / 2;

                            gl.addView(secondSeparator, params);
                            ImageLoader.create(getApplicationContext()).getItemById(Client.removeFolders(Initialize.get().getData().getGraphicById("leaderboard_game_divider")), "end_divider").getItemByUrl(
                                    getImageUrl(Initialize.get().getData().getGraphicById("leaderboard_game_divider"))

                            ).getImage(secondSeparator, new ImageLoaderCallback() {
                                @Override
                                public void callback(boolean success) {
                                    if (success) {
                                        LayoutUtils.fitImageViewToContainerNew(secondSeparator);
                                    }
                                }
                            });

                            column = 0;
                        }
                    }

                    final ViewGroup fl = (ViewGroup) inflater.inflate(R.layout.lobby_game, gl, false);
                    // Update game <-> button map.
                    gameToGameButtonMap.put(game.getId(), fl);

                    ImageView iv = (ImageView) fl.findViewById(R.id.game_icon);

                    final ImageView requiredLevel = (ImageView) fl.findViewById(R.id.icon2);

                    // The lock icon shows only for a game that is not unlocked, not instant-win,
                    // and above the user's level; it is hidden for the PLATINUM and GOLD tiers.
                    requiredLevel.setVisibility((
                            !game.isUnlocked() && !game.getId().equals(initialize.getInstantWinnerGame()) && !game.getId().equals(initialize.getInstantWinnerClassicGame()) && game.getLevel() > Initialize.get().getUser().getLevel()
                    ) ?
                            View.VISIBLE : View.GONE);

                    SubscribeState subscribeState = Initialize.get().getUser().getSubscribeState();

                    if (subscribeState == SubscribeState.PLATINUM ||
                            subscribeState == SubscribeState.GOLD) {
                        requiredLevel.setVisibility(View.GONE);
                    }

                    // A tile is playable when the game is unlocked or at or below the user's
                    // level; otherwise a tap runs the lock animation and plays the padlock sound.
                    if (game.isUnlocked() || game.getLevel() <= Initialize.get().getUser().getLevel()) {
                        allowPlayable(fl, game);
                    } else {
                        fl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StWAnimationsUtils.startGameLockAnimation(requiredLevel);
                                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.padlock);
                            }
                        });
                    }

                    String imageId = game.getImageUrls().getMainIcon();


                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                            GridLayout.spec(column),
                            GridLayout.spec(row));

                    // Game tiles are half the grid height high and 1.1 times that wide; ad tiles
                    // are square.
                    params.height = gl.getHeight() / 2;
                    params.width = (int) (params.height * 1.1f);

                    gl.addView(fl, params);

                    // After the icon loads, or fails to, it is fitted to its tile on the next
                    // frame, and a frame later the tile width is stored in gameIconWidth.
                    ImageLoader.create(getApplicationContext())
                            .getItemById("local_" + Client.removeFolders(imageId),
                                    Constants.IMAGES_ICONS_FOR_GAME.get(game.getId()))
                            .getItemByUrl(getImageUrl(imageId))
                            .getImage(iv, new ImageLoaderCallback() {
                                @Override
                                public void callback(boolean success) {
                                    complete();
                                }

                                private void complete() {
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                LayoutUtils.fitImageViewToContainerNew(iv);
                                                iv.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            View parent = ((View) iv.getParent());
                                                            gameIconWidth = parent.getWidth();
                                                        } catch (Exception exp) {
                                                            Log.e(TAG, null, exp);
                                                        }
                                                    }
                                                });
                                            } catch (Exception exp) {
                                                Log.e(TAG, null, exp);
                                            }
                                        }
                                    });
                                }
                            });

                    final ImageView instantWin = (ImageView) fl.findViewById(R.id.instant_win);
                    // The instant-win overlay animates with one drawable for the instant-win game
                    // and another for the classic one, and is hidden on all other tiles.
                    if (game.getId().equals(initialize.getInstantWinnerGame())) {
                        setAnimationToImageView(instantWin, R.drawable.instant_win_snipe_animation_list);

                    } else if (game.getId().equals(initialize.getInstantWinnerClassicGame())) {
                        setAnimationToImageView(instantWin, R.drawable.instant_win_animation_list);
                    } else {
                        instantWin.setVisibility(View.INVISIBLE);
                    }

                    column++;
                    if (column == 2) {
                        row++;
                        column = 0;
                    }

                    // After the last game, the CLASSIC ads follow, each nudged 25 px to the right.
                    if (iGame == games.size()) {
                        while (lobbyAdItr < lobbyGameAds.size() && lobbyGameAds.get(lobbyAdItr).getGameType().equals("CLASSIC")) {

                            final ViewGroup fl1 = (ViewGroup) inflater.inflate(R.layout.lobby_game, gl, false);
                            fl1.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
                            fl1.findViewById(R.id.instant_win).setVisibility(View.INVISIBLE);
                            ImageView iv1 = (ImageView) fl1.findViewById(R.id.game_icon);
                            ImageLoader.create(getApplicationContext())
                                    .getItemByUrl(getImageUrl(lobbyGameAds.get(lobbyAdItr).getImageName()))
                                    .getImage(iv1, new ImageLoaderCallback() {
                                        @Override
                                        public void callback(boolean success) {
                                            complete();
                                        }

                                        private void complete() {
                                            fl1.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        LayoutUtils.fitImageViewToContainerNew(iv1);
                                                    } catch (Exception exp) {
                                                        Log.e(TAG, null, exp);
                                                    }
                                                }
                                            });
                                        }
                                    });


                            GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(
                                    GridLayout.spec(column),
                                    GridLayout.spec(row)
                            );

                            params1.height = gl.getHeight() / 2;
                            params1.width = params1.height;

                            gl.addView(fl1, params1);
                            fl1.setTranslationX(25);
                            addClickListenerToLobbyGameAd(fl1, lobbyGameAds.get(lobbyAdItr));
                            lobbyAdItr++;
                            column++;
                            if (column == 2) {
                                row++;
                                column = 0;
                            }
                        }
                    }

                    // Runs for each placed tile, so each tile gets its unlock state as soon as it
                    // is in the map.
                    unlockGamesWhenPopulated();

                    lastGame = game;
                }
            });
        }
    }

    // Any failure loading or casting the drawable is logged and leaves the view unchanged.
    private void setAnimationToImageView(ImageView imageView, int animationResId) {
        AnimationDrawable animation;
        try {
            animation = (AnimationDrawable) getResources().getDrawable(animationResId);
        } catch (Throwable throwable) {
            Log.e(TAG, "error during res loading: ", throwable);
            return;
        }
        imageView.setImageDrawable(animation);
        animation.start();
    }

    /**
     * on claim prize click
     */
    public void goToClaimPrizeActivity(View v) {
        // Taps on a view that is not visible do nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        parentClaimPrizeViewModel().claimPrizeAction();
    }

    public void goToMyGiftsActivity(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            switchActivity(GiftsActivity.class);
        }
    }

    // My Account from this screen opens My Entries.
    public void openMyAccount() {
        showMyEntries();
    }

    public void facebookLogin(View v) {
        switchActivity(SecondFacebookLoginActivity.class,
                "BUNDLE_KEY_TYPE",
                SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
    }

    // Shows the panel when it is hidden and hides it when it is visible, with a popup sound either
    // way.
    public void toggleShowLevelProgress() {
        mLobbyProgressViewHolder.setVisibility(mLobbyProgressViewHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.popup);
    }

    public void hideLevelProgress(View view) {
        if (mLobbyProgressViewHolder.getVisibility() == View.VISIBLE) {
            mLobbyProgressViewHolder.setVisibility(View.GONE);
        }
    }

    // Written only when scratch cards are enabled.
    @Override
    public void updateScratchCardValue(int scratchCardValue) {

        if (Initialize.get().getData().getClientSettings().isEnableScratchCards()) {
            mScratchCardsButton.setText(String.valueOf(scratchCardValue));
        }
    }

    // The board goes over the content with a back-stack entry, so back removes it. It is skipped
    // when state is saved or the board is already showing.
    private void showScratchCardBoard() {
        if (isStateSaved()){
            return;
        }
        boolean fragmentAvailable = FragmentUtils.isFragmentAvailable(
                getSupportFragmentManager(), "ScratchCardMainFragment");
        if (!fragmentAvailable) {
            User user = Initialize.get().getUser();
            Fragment fragment = ScratchCardMainFragment.newInstance(user);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment,
                    "ScratchCardMainFragment").addToBackStack(null).commit();

        }
    }

    @Override
    public void clickOnScratchCard() {
        showScratchCardBoard();
    }

    // The user holder is cleared, and the scratch board is popped at once so it is gone before the
    // claim screen starts.
    @Override
    public void openClaimPrize() {
        ZalvoTixApplication.APP.provideUserHolder().set(null);
        FragmentManager fm = getSupportFragmentManager();
        Fragment scratchCardFragment = fm.findFragmentByTag("ScratchCardMainFragment");
        if (scratchCardFragment != null) {
            fm.popBackStackImmediate();
        }
        switchActivity(ClaimPrizeActivity.class);
    }

    @Override
    public void updateTokensValue() {

        Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getTokens)
                .map(NumberUtils::commaSeparatedNumber)
                .ifPresent((tokens) -> mTokensValue.setText(tokens));
        bageView.refresh();
    }

    // Absolute refresh from Initialize; the overload below adds a delta to the shown number
    // instead.
    @Override
    public void updateEntriesValue() {
        if (Initialize.get() == null || Initialize.get().getUser() == null) {
            return;
        }
        layOutEntriesCounter(Initialize.get().getUser().getNextDrawingEntries());
    }

    public void updateEntriesValue(long entries) {
        layOutEntriesCounterUpdate(entries);
    }

    @Override
    public void showClaimPrizeDialog() {
        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
        showClaimPrizePopUp();
    }

    // Nothing happens once state is saved. When a refresh is wanted, the popup is left to the
    // REWARD values request; otherwise the get-coins popup opens with the lobby as its source.
    @Override
    public void showGetCoinsDialog(boolean isDoUpdateValuesNeeded) {
        if (isStateSaved()){
            return;
        }

        if (isDoUpdateValuesNeeded) {
            doUpdateValues(Constants.UpdateValuesEvents.REWARD);
        } else {
            showGetCoinsPopUp(SlotsActivity.Source.LOBBY);
        }
    }

    // Sets tipUp and shows the winner tip only once its image has loaded.
    private void showClaimPrizePopUp() {
        tipUp = true;
        final ImageView tip_winner = ((ImageView) findViewById(R.id.lobby_tip_winner));
        ImageLoader.create(getApplicationContext()).getItemById(Initialize.get().getData().getGraphicById("lobby_tip_winner_android"), "winner_alert_coins")
                .getItemByUrl(getImageUrl(Initialize.get().getData().getGraphicById("lobby_tip_winner_android"))).getImage(tip_winner, loaded -> {
            if (loaded) {
                tip_winner.setVisibility(View.VISIBLE);
            }
        });
    }

    // Each load shows the center progress, and onLoadFinished hides it.
    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {

        showProgressBarInCenter(true);
        AsyncTaskLoader<?> loader;
        switch (id) {
            case LOBBY_LOADER_ID:
                loader = new LobbyLoader(getApplicationContext());
                break;
            case MY_ENTRIES_LOADER_ID:
                loader = new MyEntriesDataLoader(getApplicationContext(), DataModule.provideRepo().userId());
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return (Loader<Object>) loader;
    }

    // Skipped on low memory; any failure is printed and leaves the background as it is.
    private void bindBackgroundSparkleAnimation() {
        try {
            if (mBackgroundSparkleHolder != null && !MemoryUtils.isLowMemory(getApplicationContext())) {
                drw = (AnimationDrawable) getResources().getDrawable(R.drawable.lobby_sparkle_animation_list);
                mBackgroundSparkleHolder.setBackground(drw);
                drw.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops the animation and detaches its own callback and its frames' callbacks so they no
    // longer hold the view.
    private void unbindBackgroundSparkleAnimation() {
        if (drw == null) {
            return;
        }
        try {
            drw.stop();
            for (int i = 0; i < drw.getNumberOfFrames(); i++) {
                drw.getFrame(i).setCallback(null);
            }
            drw.setCallback(null);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // Results are applied through mHandler, so one arriving after onPause is dropped along with
    // the queue. The lobby result fades in the content and builds the grid; the entries result
    // adds My Entries with a back-stack entry. A null result shows an error.
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        showProgressBarInCenter(false);
        if (data != null) {
            final int loaderId = loader.getId();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (loaderId) {
                        case LOBBY_LOADER_ID:
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                            animation.setFillAfter(true);
                            View content = findViewById(R.id.center_content_holder_id);
                            if (content != null) {
                                content.setVisibility(View.VISIBLE);
                                content.setAnimation(animation);
                            }
                            lobbyLoaderResult = (LobbyLoader.Result) data;
                            showLobbyData(lobbyLoaderResult.data, 0, lobbyLoaderResult.gameImages);
                            break;
                        case MY_ENTRIES_LOADER_ID:
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content,
                                            MyEntriesFragment.newInstance(
                                                    Initialize.get().getUser(), (ArrayList) data
                                            ),
                                            "MyEntriesFragment")
                                    .addToBackStack(null)
                                    .commit();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            ErrorMessages.showErrorWithMass(this);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {

    }

    // Scales the tokens frame for TOKEN, or the entries frame otherwise, from 1.1 back to 1 with a
    // bounce over 250 ms.
    private void animateCoinsViewBouncing(int type) {
        ConstraintLayout viewToAnimateOn = null;
        if (type == TOKEN) {
            viewToAnimateOn = tokensFrame;
        } else {
            viewToAnimateOn = entriesFrame;
        }
        int duration = 250;
        final float bounceValue = 1.1f;
        ObjectAnimator scaleXAdd = ObjectAnimator.ofFloat(viewToAnimateOn,
                "scaleX", bounceValue, 1f);
        scaleXAdd.setInterpolator(new BounceInterpolator());
        scaleXAdd.setDuration(duration);
        ObjectAnimator scaleYAdd = ObjectAnimator.ofFloat(viewToAnimateOn,
                "scaleY", bounceValue, 1f);
        scaleYAdd.setInterpolator(new BounceInterpolator());
        scaleYAdd.setDuration(duration);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAdd, scaleYAdd);
        animatorSet.start();

    }

    // Target of the coin fly-in: the entries frame for ENTRY, the tokens frame for anything else.
    @Override
    public View getDestinationView(int type) {
        View to = (type == ENTRY) ? entriesFrame : tokensFrame;
        return to;
    }

    // Each arriving coin bounces the counter it landed on.
    @Override
    public void onCoinBound(int type) {
        animateCoinsViewBouncing(type);

    }

    @Override
    public void onRelaunch() {
        switchActivity(LaunchActivity.class);
    }

    // Logs the tap when tracking is on, then starts Facebook registration.
    @Override
    public void showLogIn() {
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("myAccRegFcb", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        registerFacebook();
    }

    @Override
    public void showTransactions() {
        switchActivity(TransactionsActivity.class);
    }

    @Override
    public void showHowItWorks() {
        switchActivity(HowItWorksActivity.class, "BUNDLE_KEY_SENDER", HowItWorksActivity.Senders.MY_ACCOUNT);
    }

    // Log-out and cancel are decided by the presenter.
    @Override
    public void logOut() {
        presenter.logOut();
    }

    @Override
    public void cancel() {
        presenter.cancel();
    }

    // commitNow removes the fragment synchronously.
    @Override
    public void hideMyAccount() {
        FragmentManager fm = getSupportFragmentManager();
        MyAccountBaseDialogFragment myAccountFragment =
                (MyAccountBaseDialogFragment) fm.findFragmentByTag("MY_ACCOUNT");
        if (myAccountFragment != null) {
            fm.beginTransaction().remove(myAccountFragment).commitNow();
        }
    }

    // The guest notice is added only if it is not already present; the HUD then shows the guest
    // user.
    @Override
    public void showLoggedOut(User user) {
        FragmentManager fm = getSupportFragmentManager();

        AlertDialogFragment fragment = (AlertDialogFragment) fm.findFragmentByTag(YOU_ARE_A_GUEST_DIALOG_TAG);
        if (fragment == null) {
            fragment = AlertDialogFragment.newInstance(
                    R.string.you_are_now_a_guest_player, R.string.if_another_player_logs_in);
            fm.beginTransaction().add(fragment, YOU_ARE_A_GUEST_DIALOG_TAG).commitNow();
        }
        setUser(user);
    }

    // Resets the avatar to the person icon, keeping the old bounds, writes the tokens, entries and
    // scratch total, and then loads the real avatar if the user is authorized.
    @Override
    public void showUser(User user) {

        Drawable pic = lobbyUserText.getCompoundDrawables()[0];
        Drawable facebook = ContextCompat.getDrawable(getApplicationContext(), R.drawable.person_icon);
        facebook.setBounds(pic.getBounds());
        lobbyUserText.setCompoundDrawables(facebook, null, null, null);

        String tokens = NumberUtils.commaSeparatedNumber(user.getTokens());
        mTokensValue.setText(tokens);
        long entries = user.getNextDrawingEntries();
        mEntriesValue.setText(NumberUtils.commaSeparatedNumber(entries));
        updateUserProfileIconInBottomBar();

        int scratchCard = user.getScratchesRegular() + user.getScratchesBonus();
        mScratchCardsButton.setText(String.valueOf(scratchCard));
    }

    // Adds the log-out dialog only once, synchronously; hideLogOutDialog removes it the same way.
    @Override
    public void showLogOutDialog() {
        FragmentManager fm = getSupportFragmentManager();

        LogOutDialogFragment dialog = (LogOutDialogFragment) fm.findFragmentByTag(LOG_OUT_DIALOG_TAG);
        if (dialog == null) {
            dialog = LogOutDialogFragment.newInstance();
            fm.beginTransaction().add(dialog, LOG_OUT_DIALOG_TAG).commitNow();
        }
    }

    @Override
    public void hideLogOutDialog() {
        FragmentManager fm = getSupportFragmentManager();
        LogOutDialogFragment dialog = (LogOutDialogFragment) fm.findFragmentByTag(LOG_OUT_DIALOG_TAG);
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commitNow();
        }
    }

    @Override
    public void reStart() {
        resetLobby();
    }

    // Goes through runOnUiThread so listeners on other threads can call it.
    @Override
    public void setProgressIndicator(final boolean active) {
        runOnUiThread(() -> showProgressBarInCenter(active));
    }

    // A null popup shows the auth way chooser instead.
    @Override
    public void show(LobbyPopup popup) {
        if (popup == null) {
            showAuthWayChooser();
        } else {
            displayPopUp(popup);
        }
    }

    @Override
    public void playAllButtonsSound() {
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);
    }

    @Override
    public void showDashBoard() {
        InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_Click");
        openActivity(FriendsActivity.class);
    }

    // Starts the entries load only when the fragment is not already up; onLoadFinished adds it.
    @Override
    public void showMyEntries() {
        if (!FragmentUtils.isFragmentAvailable(getSupportFragmentManager(), "MyEntriesFragment")) {
            getSupportLoaderManager()
                    .restartLoader(MY_ENTRIES_LOADER_ID, null, this)
                    .forceLoad();
        }
    }

    // Shown only once; the tag check keeps a second copy out.
    @Override
    public void showMyAccount() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment myAccountFragment =
                (DialogFragment) fm.findFragmentByTag("MY_ACCOUNT");
        if (myAccountFragment == null) {
            InstrumentedUtil.trackAnalytics("My Account_Click");
            MyAccountBaseDialogFragment.newInstance()
                    .show(fm, "MY_ACCOUNT");
        }
    }

    // If the instant-win auth end took over, nothing else runs. Otherwise My Account is shown
    // again, and a visible one is dismissed first unless state is saved.
    @Override
    public void onMobileAuthComplete() {
        super.onMobileAuthComplete();
        if (showAuthEndForInstantWin()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment myAccountFragment = (DialogFragment) fm.findFragmentByTag("MY_ACCOUNT");
        if (myAccountFragment != null && !fm.isStateSaved()) {
            myAccountFragment.dismiss();
        }
        MyAccountBaseDialogFragment.newInstance().show(fm, "MY_ACCOUNT");
    }

    // The default handling runs only when the instant-win auth end was not shown.
    @Override
    protected void onFacebookAuthComplete() {
        if (!showAuthEndForInstantWin()) {
            super.onFacebookAuthComplete();
        }
    }

    /**
     * A sign-in begun from the instant-win offer's Connect (its way chooser still up) ends in the
     * "way to go" dialog; its Great opens the game the guest picked (onGreatClicked). The game is
     * kept with instantWin cleared, as after the daily bonus.
     */
    private boolean showAuthEndForInstantWin() {
        FragmentManager fm = getSupportFragmentManager();
        // Requires an instant-win game to be pending, the auth fragment to be present and the
        // state to be unsaved.
        if (!checkedGameState.instantWin || fm.findFragmentByTag(AuthFragment.TAG) == null || fm.isStateSaved()) {
            return false;
        }
        hideFragmentBy(AuthFragment.TAG);
        checkedGameState = CheckedGameViewState.copy(checkedGameState, false);
        AuthEndFragment.newInstance().show(fm, AuthEndFragment.TAG);
        return true;
    }

    // Requests values with LOBBY_ENTER and clears the intent's data, so a later read of this
    // intent finds no data.
    @Override
    public void showMyPromo() {
        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_ENTER);
        getIntent().setData(null);
    }

    @Override
    public void updateUser() {
        if (InitializeUtil.getUser() != null) {
            setUser(InitializeUtil.getUser());
        }
    }

    // Ignored before the tokens label exists.
    private void setTokens(long tokens) {
        if (mTokensValue != null) {
            String tokensWithCommas = NumberUtils.commaSeparatedNumber(tokens);
            mTokensValue.setText(tokensWithCommas);
        }
    }

    // Each part is skipped until its view exists; the tokens are written together with the
    // entries.
    @Override
    public void setUser(User user) {
        if (lobbyUserText != null) {
            Drawable pic = lobbyUserText.getCompoundDrawables()[0];
            Drawable facebook = ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.person_icon);
            facebook.setBounds(pic.getBounds());
            lobbyUserText.setCompoundDrawables(facebook, null, null, null);
        }

        if (mEntriesValue != null) {
            setTokens(user.getTokens());
            long entries = user.getNextDrawingEntries();
            mEntriesValue.setText(NumberUtils.commaSeparatedNumber(entries));
        }
    }

    // Refreshes the HUD from the current user after coins are taken.
    @Override
    public void onTakenCoins(String providerType) {
        setUser(InitializeUtil.getUser());
    }

    // Connect closes the offer and opens the auth fragment.
    @Override
    public void onConnectNowClicked() {
        hideFragmentBy("AuthBeginFragment");
        FragmentExt
                .lazy(getSupportFragmentManager(), AuthFragment::newInstanceWithParams, "AuthFragment");
    }

    // Not now closes the offer, and the kept game continues with its stored flags.
    @Override
    public void onDismissClicked() {
        hideFragmentBy("AuthBeginFragment");
        openInstantWinGame(
                ZalvoTixApplication.APP.getAppPreferences(),
                checkedGameState.instantWin,
                checkedGameState.game,
                false
        );
    }

    public void openFAQ() {
        Support.showFAQSection(this, "11");
    }

    // The three hub buttons go to the mega-bonus view model; the three speed-up buttons below show
    // a rewarded video of the matching type.
    @Override
    public void onScratchCardClicked() {
        megaBonusViewModel.miniBonusClicked();
    }

    @Override
    public void onFreeSpinsClicked() {
        megaBonusViewModel.freeSpinsClicked();
    }

    @Override
    public void onMegaWheelClicked() {
        megaBonusViewModel.megaWheelRequest();
    }

    @Override
    public void onScratchCardRewardedVideoClicked() {
        showAdForType("SPEEDUP_MINIBONUS");
    }

    @Override
    public void onFreeSpinsRewardedVideoClicked() {
        showAdForType("SPEEDUP_FREESPINBONUS");
    }

    @Override
    public void onMegaWheelRewardedVideoClicked() {
        showAdForType("SPEEDUP_MEGABONUS");
    }

    // The analytics name depends on whether the get-coins screen came from the lobby.
    @Override
    public void onShowSpecialOffer() {
        InstrumentedUtil.trackAnalytics(source == SlotsActivity.Source.LOBBY ? "GetCoins_SpecialOffers" : "Out of Coins - Offer Wall Click");
        dismissNewsPopup(null);
        openOffers();
    }


    @Override
    public void onMegaBonusDialogCloseClicked() {
        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
    }

    @Override
    public void onRewardClicked() {
        dismissAllDialogs(getSupportFragmentManager());
        InstrumentedUtil.trackAnalytics(source == SlotsActivity.Source.LOBBY ? "GetCoins_WatchVideos" : "Out of Coins - Rewarded Video Click");
        presenter.playReward();
    }

    // Shows a survey when one is available, printing any exception it throws, and tracks the
    // Adjust event in that case even if showing failed. Otherwise a not-available message is
    // shown.
    @Override
    public void onShowSurveyClicked() {
        InstrumentedUtil.trackAnalytics(source == SlotsActivity.Source.LOBBY ? "GetCoins_TakeSurveys" : "Out of Coins - Survey Click");
        if (TapResearch.getInstance().isSurveyAvailable()) {
            try {
                TapResearch.getInstance().showSurvey();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_SURVEY_EVENT_TOKEN"));
        } else {
            showSurveyNotAvailable();
        }
    }


    @Override
    public void onScheduleNetworkError(Throwable error) {

    }

    @Override
    public void onScheduleItemClicked(final ScheduleItem rowItem) {
        BlackNavigator.navigateToTarget(this, getSupportFragmentManager(), BlackSweepstakesScheduleActivity.class);
    }

    @Override
    public void onChangeSubscriptionPlanClicked() {
        Optional.ofNullable(Initialize.get())
                .map(Initialize::getData)
                .map(InitializationData::getPlayerClub)
                .ifPresent(this::onChangeSubscriptionPlanAction);
    }

    private void onChangeSubscriptionPlanAction(LobbyPopup lobbyPopup) {
        dismissAllDialogs(getSupportFragmentManager());
        displayPopUp(lobbyPopup);
    }

    // Clears any earlier timeout or user refresh before arming a new timeout. The bridge and
    // listener are made once. A completed video clears the timeout, fetches the user again, and
    // rebinds the hub whether that fetch succeeds or fails. No ad and a cancel both go to
    // onSpeedUpNotAvailable.
    private void showAdForType(final String adType) {

        megaBonusCompositeDisposable.clear();
        // As in GeneralPresenter.playReward, a video that has not come within 15 s counts as none.
        megaBonusCompositeDisposable.addAll(Maybe.timer(15, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(t -> onSpeedUpNotAvailable()));

        if (adBridge == null) {
            String adUnitId = ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT;
            adBridge = new ApplovinBridge(LobbyActivity.this, adUnitId);
            adBridge.setListener(new AdBridge.Listener() {
                @Override
                public void onAddNotAvailable() {
                    Log.d("GameLauncher", "Reward onAddNotAvailable");
                    onSpeedUpNotAvailable();
                }

                @Override
                public void onAvailable() {
                    Log.d("GameLauncher", "Reward onAvailable");
                }

                @Override
                public void onCanceled() {
                    Log.d("GameLauncher", "Reward OnCancel");
                    onSpeedUpNotAvailable();
                }

                @Override
                public void onCompleted() {
                    Log.d("GameLauncher", "Reward onCompleted");
                    // The ad network tells the server of the watched video; the hub shows the user it
                    // holds then.
                    megaBonusCompositeDisposable.clear();
                    megaBonusCompositeDisposable.add(MegaBonusModule.provideApiService().getUser()
                            .compose(Wrap.updateUserInfoTransformer())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(userRo -> bindBonusHub(), e -> bindBonusHub()));
                }
            });


        }
        adBridge.show(InitializeUtil.getUserId());
    }

    /**
     * The player is told that no video came, and the hub's speed-up button comes back.
     */
    private void onSpeedUpNotAvailable() {
        megaBonusCompositeDisposable.clear();
        adBridge.dispose();
        showRewardedVideosNotAvailable();
        bindBonusHub();
    }

    // Only a MegaBonusDialogFragment found under its tag is rebound.
    private void bindBonusHub() {
        Fragment hub = getSupportFragmentManager().findFragmentByTag(MegaBonusDialogFragment.TAG);
        if (hub instanceof MegaBonusDialogFragment) {
            ((MegaBonusDialogFragment) hub).bindViews();
        }
    }

    @Override
    public void onSlotMachineTutorialInterruped(boolean isIntruppted) {

    }

    // Built in onCreate and destroyed in onDestroy.
    private MegaBonusViewModel megaBonusViewModel;
    // Holds the speed-up timeout or the user refresh; each new request clears it.
    private CompositeDisposable megaBonusCompositeDisposable = new CompositeDisposable();

    private TutorialLobbySeasonView tutorialLobbySeasonView;

    // Logs the call, ignores a null intent, and otherwise starts the intent from the given
    // activity.
    public static void startActivitySafely(LobbyActivity lobbyActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/lobby/LobbyActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        lobbyActivity.startActivity(intent);
    }
}
