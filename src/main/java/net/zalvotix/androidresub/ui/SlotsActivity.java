/*
 * Serves as the base of the app's screens. onCreate wires the services and a presenter, the
 * presenter is attached only while resumed, and lifecycle events are mirrored into a subject so Rx
 * streams can end at a chosen event. Screen changes made through intentOf are reported to the
 * server by WorkManager, and key/value pairs are packed into Intent extras. Server popups reach
 * displayPopUp from getMessages or presenter.show. It builds an overlay, loads the image, places
 * hotspots and plays the intro; a tap or dismissNewsPopup plays the outro and runs the stored
 * close action later on onlyHandler. Sign-in goes through the hosted web page or Facebook, and
 * success refreshes values through doUpdateValues.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Property;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.annimon.stream.Optional;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.helpshift.support.Support;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.billing.BillingModule;
import net.zalvotix.androidresub.billing.BillingViewModel;
import net.zalvotix.androidresub.billing.SubscriptionNewDialogFragment;
import net.zalvotix.androidresub.claimingless.ClaimPrizeModule;
import net.zalvotix.androidresub.claimingless.ClaimPrizeResponse;
import net.zalvotix.androidresub.claimingless.ClaimPrizeUiCommander;
import net.zalvotix.androidresub.claimingless.ClaimPrizeViewModel;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.CognitoWebView;
import net.zalvotix.androidresub.comm.NavigationReportingWorker;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesGetResponseModel;
import net.zalvotix.androidresub.facebook.FacebookApi;
import net.zalvotix.androidresub.facebook.FacebookAuthController;
import net.zalvotix.androidresub.facebook.FacebookAuthLogger;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.launch.OverLimitDialogFragment;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.lobby.LobbyNavigator;
import net.zalvotix.androidresub.lobby.auth.AuthEndFragment;
import net.zalvotix.androidresub.lobby.my.account.AuthFragment;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.base.MyAccountBaseDialogFragment;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusDialogFragment;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.HotSpot;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LobbyHero;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.offer.wall.ContentIsNotAvailableDialogFragment;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.fragments.LoadingGameDialog;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.util.FragmentExt;
import net.zalvotix.androidresub.util.RxLogger;

/**
 * Base of the lobby, slot machine and most ui screens: builds and attaches the general presenter,
 * shows server popups with their hotspots, hosts the hosted sign-in page and moves between screens
 * with key/value extras.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class SlotsActivity<P extends GeneralPresenter> extends AppCompatActivity
        implements GeneralContract.View, MyAccountBaseDialogFragment.Callback,
        AuthFragment.Callback, AuthEndFragment.Callback, OverLimitDialogFragment.Listener,
        ContentIsNotAvailableDialogFragment.ContentIsNotAvailableListener, SubscriptionNewDialogFragment.Callback {

    /**
     * Where the get-coins popup was opened from.
     */
    public enum Source {
        /**
         * Stored by showGetCoinsPopUp so later code can tell which screen opened the get-coins
         * flow.
         */
        LOBBY, SLOTS
    }

    // The same tag is used to add and to remove the over-limit dialog.
    private static final String OVER_LIMIT_TAG = "OVER_LIMIT";
    private static final int INSTANT_WIN_FLOW_REQUEST_CODE = 1001;

    // onCreate and the other lifecycle callbacks feed this subject, and bindUntilEvent reads from
    // it.
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    // Either restored from a configuration change or built by initPresenter. It is attached in
    // onResume and detached in onPause.
    protected P presenter;
    protected Api api;
    protected TrackerUtil trackerUtil;
    protected AnalyticsProvider analyticsProvider;
    protected InAnalytics inAnalytics;
    protected SetAccountTask setAccountTask;
    protected CognitoAuthTask cognitoAuthTask;
    protected AppEventsLogger appEventsLogger;
    protected CallbackManager callbackManager;
    // Runs on the main thread. onDestroy clears its queue, so delayed close actions and
    // auto-dismiss do not fire after the screen is gone.
    protected final Handler onlyHandler = new Handler(Looper.getMainLooper());
    // Starts as LOBBY until showGetCoinsPopUp sets it.
    protected Source source = Source.LOBBY;
    // Set by onGreatClicked for subclasses to act on after the refresh it triggers.
    protected boolean onGreatClicked;
    protected boolean destroyed;
    // Set the first time any popup is shown and never reset here.
    protected boolean popupHasDisplayed;
    // True from displayPopUp until a dismiss or hidePopUp. Hotspot taps check it to decide whether
    // to close the popup or just run onClose.
    protected boolean popupIsDisplaying;
    // Kept as one instance so unlockWallPress can cancel exactly the timer posted with it.
    protected final Runnable unlockWallTimerAction = () -> dismissWallPopup(null);

    // A hotspot compares its popup with this one to tell whether that popup is still on screen.
    private LobbyPopup lastDisplayedPopup;
    // The close action and delay come from displayPopUp and are used by dismissNewsPopup(View,
    // boolean). dismissNewsPopup(Runnable, long) clears the action so it runs at most once.
    private Runnable popupOnClose;
    private long popupCloseDelay;
    private FrameLayout popupHolder;
    private View popupContent;
    private ProgressBar progressBar;
    private CognitoWebView cognitoWebView;
    // Both start as empty disposables, so the first dispose before a new request has nothing to
    // cancel.
    private Disposable messagesDisposable = Disposables.empty();
    private Disposable facebookDisposable = Disposables.empty();
    // Set when the token store returns RESULT_OK, and consumed once by processConsumeResponse.
    private boolean consumeResponsePending;
    private ClaimPrizeViewModel claimPrizeViewModel;
    // Stays null until an IAPPURCHASE hotspot first creates it.
    private Optional<BillingViewModel> billingSubsViewModel;
    // Starts empty, so uiDisable and uiEnable do nothing until setDisableableElements is called.
    private int[] disableableElements = new int[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        // The services are gathered before the presenter is built, because initPresenter uses
        // setAccountTask and cognitoAuthTask.
        api = ZalvoTixApplication.APP.getApi();
        trackerUtil = TrackerUtil.getInstance(this);
        analyticsProvider = AnalyticsProvider.get(this);
        inAnalytics = InAnalytics.getInstance(this);
        callbackManager = CallbackManager.Factory.create();
        setAccountTask = new SetAccountTask(api);
        cognitoAuthTask = new CognitoAuthTask(api);
        // A presenter kept over a configuration change is reused; otherwise a new one is built.
        presenter = (P) getLastCustomNonConfigurationInstance();
        if (presenter == null) {
            presenter = initPresenter();
        }
        // The ad bridge is set on every creation, so a reused presenter gets one built on this
        // activity instance.
        presenter.setAdBridge(new ApplovinBridge(this, ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT));
    }

    /**
     * Screens without their own presenter get the general one, which runs the rewarded video and
     * sign-in flows.
     */
    protected P initPresenter() {
        // The result is cast to P, so a subclass whose P is narrower than GeneralPresenter must
        // override this method.
        return (P) new GeneralPresenter<GeneralContract.View>(
                new LocalDataSource(ZalvoTixApplication.APP.getAppPreferences()),
                RewardConfirmationAssistant.getInstance(InstrumentedUtil.getApi(this), FirebaseWrapper.get(this)),
                setAccountTask, cognitoAuthTask);
    }

    public abstract void logPageView();

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        // The page view is logged, then the presenter is attached, on each resume. Attaching here
        // and detaching in onPause means presenter calls reach the view only while it is in the
        // foreground.
        logPageView();
        presenter.attach(this);
    }

    @Override
    protected void onPause() {
        // The PAUSE event goes out and the presenter is detached before super.onPause, so streams
        // and presenter callbacks stop first.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        presenter.detach();
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set first, so code reacting to the events below can see the screen is going away.
        destroyed = true;
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // A null token removes every pending callback and message: popup close actions,
        // auto-dismiss and the wall timer.
        onlyHandler.removeCallbacksAndMessages(null);
        unsubscribeGetMessages();
        facebookDisposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager gets every result first. That is how a login started in
        // registerFacebook reaches its FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // A completed token purchase is only flagged here; processConsumeResponse refreshes values
        // later, once the screen is running again.
        if (requestCode == TokenPurchaseActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            consumeResponsePending = true;
        }
    }

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * Every screen change made here is reported to the server in the background.
     */
    private Intent intentOf(Class<?> cls, Object... keyValues) {
        // The report is queued before the Intent is built, so it is sent whether or not the start
        // succeeds. Its input data names the current and the target class by simple name.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(NavigationReportingWorker.class)
                .setInputData(new Data.Builder()
                        .putString(NavigationReportingWorker.EXTRA_NAVIGATION_CODE_FROM, getClass().getSimpleName())
                        .putString(NavigationReportingWorker.EXTRA_NAVIGATION_CODE_TO, cls.getSimpleName()).build())
                .build());
        final Intent intent = new Intent(this, cls);
        // Reads pairs: even slots are String keys and odd slots are values. An odd trailing key
        // has no value and is dropped. For example, (X.class, "id", 5, "name", "a") gives an
        // Integer extra id=5 and a String extra name="a".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            final String key = (String) keyValues[i];
            final Object value = keyValues[i + 1];
            // Boolean, Integer and Long keep their types, so get*Extra with the matching type
            // reads them back.
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof String[]) {
                intent.putExtra(key, (String[]) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable && !(value instanceof String)) {
                intent.putExtra(key, (Serializable) value);
            } else {
                // Any other value is stored through toString, and a null value is stored as a null
                // String.
                intent.putExtra(key, value == null ? null : value.toString());
            }
        }
        return intent;
    }

    /**
     * Starts cls with the given key/value extras and closes this screen.
     */
    public void switchActivity(Class<?> cls, Object... keyValues) {
        // The new screen is started before this one finishes, so the back stack does not show this
        // screen again.
        startActivity(intentOf(cls, keyValues));
        finish();
    }

    // No extras are passed here. Each flag is ORed into the Intent before the start.
    public void switchActivityFlag(Class<?> cls, ArrayList<Integer> flags) {
        final Intent intent = intentOf(cls);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Starts cls with the given key/value extras and keeps this screen under it.
     */
    public void openActivity(Class<?> cls, Object... keyValues) {
        startActivity(intentOf(cls, keyValues));
    }

    /**
     * Opens a bonus screen whose result comes back under the instant-win request code.
     */
    public void startActivityForResultInstantWinFlow(Class<?> cls, Object... keyValues) {
        // The result returns to onActivityResult with this request code.
        startActivityForResult(intentOf(cls, keyValues), INSTANT_WIN_FLOW_REQUEST_CODE);
    }

    public void returnToLobby(View v) {
        switchActivity(LobbyActivity.class);
    }

    public void returnToSettings(View v) {
        switchActivity(SettingsActivity.class);
    }

    public void reloadActivity() {
        switchActivity(getClass());
    }

    public void openContactUs(View v) {
        switchActivity(ContactUsActivity.class);
    }

    protected void openAppStore() {
        // Tries the store app's market link first.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // If no installed app handles the market link, the store's web page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void openAppStorePublic() {
        openAppStore();
    }

    public void showTokenPurchase(View v) {
        LobbyNavigator.navigateToTokenPurchaseActivity(this);
    }

    /**
     * The lobby shows the get-coins choices; other screens go to the token store.
     */
    public void showGetCoinsPopUp(Source source) {
        // The source is recorded before either branch, so it is kept even when the token store is
        // opened.
        this.source = source;
        // Only screens that implement the mega bonus callback get the get-coins dialog.
        // FragmentExt.lazy is given a tag so it can find an existing dialog.
        if (this instanceof MegaBonusDialogFragment.Callback) {
            FragmentExt.lazy(getSupportFragmentManager(), MegaBonusDialogFragment::newInstance, "MegaBonusDialogFragment");
        } else {
            LobbyNavigator.navigateToTokenPurchaseActivity(this);
        }
    }

    public void openOffers() {
        showSurveyNotAvailable();
    }

    public void showSurveyNotAvailable() {
        FragmentExt.lazy(getSupportFragmentManager(), ContentIsNotAvailableDialogFragment::newInstance,
                "ContentIsNotAvailableDialogFragment");
    }

    @Override
    public void onContentIsNotAvailableOkClick() {
        hideFragmentBy("ContentIsNotAvailableDialogFragment");
    }

    public Game getIWGame() {
        final Initialize init = Initialize.get();
        // Returns null before init data exists or when the configured game id does not match any
        // game.
        return init == null ? null : init.getGameForGameId(init.getInstantWinnerGame());
    }

    public Game getIWClassicGame() {
        final Initialize init = Initialize.get();
        return init == null ? null : init.getGameForGameId(init.getInstantWinnerClassicGame());
    }

    /**
     * Loads the game and opens its slot machine; an unknown or still locked game is not shown.
     */
    public void possiblyShowAGame(String gameId) {
        final Initialize init = Initialize.get();
        final Game game = init == null ? null : init.getGameForGameId(gameId);
        final User user = theUser();
        // A locked game opens only once the player's level reaches it. For example, a game needing
        // level 10 with a level 8 player returns without showing anything. isStateSaved blocks
        // showing the dialog after onSaveInstanceState.
        if (game == null || user == null || isStateSaved()
                || (!game.isUnlocked() && user.getLevel() < game.getLevel())) {
            return;
        }
        // The loading dialog prepares the game using its loading image, and its callback opens the
        // slot machine. On a load error nothing happens and the dialog stays.
        LoadingGameDialog.newInstance()
                .Init(game.getId(), game.getImageUrls().getLoadingImage())
                .setCallback(new LoadingGameDialog.Callback() {
                    @Override
                    public void onLoadingGameComplete() {
                        // Every open dialog, the loading one included, is dismissed before the
                        // slot machine starts on top of this screen.
                        dismissAllDialogsWithCheckStateSaved(getSupportFragmentManager());
                        openActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId());
                    }

                    @Override
                    public void onLoadGameError() {
                    }
                })
                .showDialog(getSupportFragmentManager(), "fragment_loading_game");
    }

    public boolean shouldShowScratchCardBoard() {
        return getIntent().getBooleanExtra(LobbyActivity.SHOW_SCRATCH_CARD_BOARD, false);
    }

    public boolean shouldShowFreeTab() {
        final Initialize init = Initialize.get();
        // Returns true only when init data exists and the free tab text is non-null and non-empty.
        return init != null && init.getData() != null && init.getData().getMessages().getFreeTabText() != null
                && !init.getData().getMessages().getFreeTabText().isEmpty();
    }

    public User theUser() {
        final Initialize init = Initialize.get();
        return init == null ? null : init.getUser();
    }

    public void doUpdateValues(Constants.UpdateValuesEvents event) {
        updateUser();
    }

    protected void updateBonusCoins() {
    }

    protected void updateBonusEntries() {
    }

    public void onTakenCoins(String providerType) {
        updateUser();
    }

    protected void reset() {
    }

    protected void onUserSubscriptionChanged() {
    }

    protected void processConsumeResponse() {
        // A purchase that came back from the token store is shown once the screen is resumed.
        if (consumeResponsePending) {
            // The flag is cleared before the refresh, so one purchase triggers one refresh.
            consumeResponsePending = false;
            doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
            updateBonusCoins();
        }
    }

    public void setHelpshiftIdentifiers() {
        final User user = theUser();
        if (user != null) {
            Support.setUserIdentifier(user.getUserid());
        }
    }

    /**
     * Promo codes arrive through the presenter's onNewIntent; screens that hold one resolve it here.
     */
    protected void resolvePromoCode() {
    }

    public ClaimPrizeViewModel parentClaimPrizeViewModel() {
        // The view model is built and observed once per activity. The observer is tied to this
        // activity's lifecycle, so it stops with the screen.
        if (claimPrizeViewModel == null) {
            final ClaimPrizeUiCommander commander = new ClaimPrizeUiCommander();
            claimPrizeViewModel = ClaimPrizeModule.provideViewModel(this, commander);
            claimPrizeViewModel.claimViewState().observe(this, result -> {
                // A claim counts as won only when both the call and the server status succeed. The
                // player is then asked for an email if none is on file.
                if (result.isSuccess() && Status.isSuccessResult(((ClaimPrizeResponse) result.getModel()).getStatus())) {
                    final User user = theUser();
                    if (user != null && user.getEmail() != null && !user.getEmail().isEmpty()) {
                        commander.showWayToGoDialog(getSupportFragmentManager());
                    } else {
                        commander.showEnterEmailDialog(getSupportFragmentManager());
                    }
                } else if (!isStateSaved()) {
                    // A failed claim shows the connection alert, except after state was saved,
                    // when showing a dialog is not allowed.
                    AlertDialogFragment.newInstance(R.string.title_dialog_cant_connect,
                            R.string.dialog_message_cant_connect).show(getSupportFragmentManager(), "ALERT");
                }
            });
        }
        return claimPrizeViewModel;
    }

    /**
     * Asks the server for a pending message popup and shows it.
     */
    public void getMessages() {
        final String userId = InitializeUtil.getUserId();
        // With no user yet there is nothing to fetch.
        if (userId == null) {
            return;
        }
        // Any earlier request is cancelled, so only the newest reply can show a popup.
        messagesDisposable.dispose();
        // The API call runs on the io scheduler and the result is handled on the main thread. A
        // reply without a popup completes empty and shows nothing, and errors are only logged.
        messagesDisposable = Maybe.fromCallable(() -> api.getMessages(userId, Constants.getVersion()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> model.getPopup() != null)
                .map(MessagesGetResponseModel::getPopup)
                .subscribe(this::displayPopUp, RxLogger.throwable());
    }

    public void unsubscribeGetMessages() {
        messagesDisposable.dispose();
    }

    protected void onBeforeDisplayPopup() {
    }

    protected void onBeforeOpenPopup() {
    }

    protected void onAfterClosePopup() {
    }

    public LobbyPopup getLastDisplayedPopup() {
        return lastDisplayedPopup;
    }

    protected void displayPopUp(LobbyPopup popup) {
        displayPopUp(popup, null, 0L, null);
    }

    public void displayPopUpPublic(LobbyPopup popup) {
        displayPopUp(popup);
    }

    protected void displayPopUp(LobbyPopup popup, Runnable onClose, long delay) {
        displayPopUp(popup, onClose, delay, null);
    }

    /**
     * Shows the popup image with its hotspots over the screen; on close onClose runs after delay
     * ms. event names the values update the popup came with, for tracking.
     */
    protected void displayPopUp(LobbyPopup popup, Runnable onClose, long delay, Constants.UpdateValuesEvents event) {
        // A null popup or a finishing screen is ignored, and the stored close action is left as it
        // was.
        if (popup == null || isFinishing()) {
            return;
        }
        // Subclass hooks run before any state changes, in this fixed order.
        onBeforeDisplayPopup();
        onBeforeOpenPopup();
        lastDisplayedPopup = popup;
        popupOnClose = onClose;
        popupCloseDelay = delay;
        if (event != null) {
            trackerUtil.track("popupDsp", "event", event.name(), "cmp", String.valueOf(popup.getCampaignName()));
        }
        final FrameLayout holder = popupHolder();
        // Any popup already on screen is removed, so only one is shown at a time. The new close
        // action has already replaced the old one, which never runs.
        holder.removeView(popupContent);
        final FrameLayout content = new FrameLayout(this);
        popupContent = content;
        final ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        content.addView(image);
        // This layer is stacked over the image at full size, so hotspot margins are measured from
        // the image's top-left corner.
        final RelativeLayout hotspots = new RelativeLayout(this);
        content.addView(hotspots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        holder.setVisibility(View.VISIBLE);
        // The popup counts as displayed while its image is still loading. A dismiss in that window
        // takes the animated close path.
        popupIsDisplaying = true;
        popupHasDisplayed = true;
        // The image loads asynchronously. Hotspots, the intro animation and auto-dismiss are set
        // up only after it succeeds.
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(popup.getImageName()))
                .getImage(image, success -> {
                    if (!success) {
                        // Without its image the popup is closed at once, so its close action still runs.
                        dismissNewsPopup((View) null);
                        return;
                    }
                    // The delay is narrowed to int for assignHotspots, and the scale is 1.
                    assignHotspots(popup, hotspots, onClose, (int) delay, 1.0f);
                    animatePopup(content, popup, true, null);
                    if (popup.getAutoDismissSeconds() > 0) {
                        // Seconds become milliseconds: 4 gives a close after 4000 ms, which also
                        // runs the close action.
                        onlyHandler.postDelayed(() -> dismissNewsPopup(null), popup.getAutoDismissSeconds() * 1000);
                    }
                });
    }

    private FrameLayout popupHolder() {
        if (popupHolder == null) {
            // A layout that provides its own FrameLayout holder keeps that placement. Otherwise a
            // full-screen dimmed overlay is created once and reused.
            final View inLayout = findViewById(R.id.news_popup_holder);
            if (inLayout instanceof FrameLayout) {
                popupHolder = (FrameLayout) inLayout;
            } else {
                popupHolder = new FrameLayout(this);
                popupHolder.setBackgroundColor(Color.argb(160, 0, 0, 0));
                // Taps outside the hotspots are kept from the screen below.
                popupHolder.setClickable(true);
                addContentView(popupHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return popupHolder;
    }

    /**
     * Places one tappable area per hotspot of the popup (sizes in dp, times scale).
     */
    protected void assignHotspots(LobbyPopup popup, RelativeLayout holder, Runnable onClose, int delay, float scale) {
        if (popup.getHotspots() == null) {
            return;
        }
        for (HotSpot hs : popup.getHotspots()) {
            final View area = new View(this);
            // Each area's size and offsets are scaled and then converted by getPixelsInDPs. For
            // example, width 100, height 50 at (20, 40) with scale 1 gives a 100 by 50 dp area
            // placed 20 dp from the left and 40 dp from the top.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    getPixelsInDPs(hs.getWidth() * scale, this), getPixelsInDPs(hs.getHeight() * scale, this));
            lp.leftMargin = getPixelsInDPs(hs.getX() * scale, this);
            lp.topMargin = getPixelsInDPs(hs.getY() * scale, this);
            area.setOnClickListener(v -> onHotspotClicked(popup, hs, onClose, delay));
            holder.addView(area, lp);
        }
    }

    private void onHotspotClicked(LobbyPopup popup, HotSpot hs, Runnable onClose, long delay) {
        // A hotspot with no action counts as CLOSE. CLOSE matches none of the branches below, so
        // such a tap only closes the popup.
        final String action = hs.getAction() == null ? "CLOSE" : hs.getAction();
        // The click is reported only once init data exists. A null campaign or popup id is sent as
        // an empty string.
        if (Initialize.get() != null) {
            ZalvoTixApplication.sendActionToService(new SendPopupClickedOneShotApiAction(this,
                    popup.getCampaignName() == null ? "" : popup.getCampaignName(), action,
                    popup.getPopupId() == null ? "" : popup.getPopupId()));
        }
        // If this popup is still shown, dismissing it runs the stored close action. Otherwise
        // onClose is posted directly, so either way it runs once.
        if (popupIsDisplaying && popup == lastDisplayedPopup) {
            dismissNewsPopup((View) null);
        } else if (onClose != null) {
            onlyHandler.postDelayed(onClose, delay);
        }
        // WEB and REWARD are matched by text before the enum lookup. WEB opens the in-app page
        // with argument as the URL and argument2 as the title.
        if ("WEB".equalsIgnoreCase(action)) {
            openActivity(HotSpotWebViewActivity.class, HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_URL, hs.getArgument(),
                    HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_TITLE, hs.getArgument2());
        } else if ("REWARD".equalsIgnoreCase(action)) {
            presenter.playReward();
        } else {
            // Actions not listed here fall to default and do nothing beyond the close above.
            switch (LobbyHero.Actions.fromString(action)) {
                case IAP:
                    showTokenPurchase(null);
                    break;
                case IAPPURCHASE:
                    // The player-club plan chooser: the hotspot's argument names the plans' codes.
                    if (billingSubsViewModel == null) {
                        billingSubsViewModel = BillingModule.provideSubsBillingViewModel(this, getLifecycle());
                    }
                    SubscriptionNewDialogFragment.newInstance(hs).show(getSupportFragmentManager(), SubscriptionNewDialogFragment.TAG);
                    break;
                case GAME:
                    possiblyShowAGame(hs.getArgument());
                    break;
                case FBREG:
                    registerFacebook();
                    break;
                case APPSTORE:
                    openAppStore();
                    break;
                case CONTACTUS:
                    Support.showConversation(this);
                    break;
                case FAQS:
                    Support.showFAQs(this);
                    break;
                case SHOWSPECIALOFFER:
                    openOffers();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSubscriptionItemClicked(String iapCode) {
        // The purchase goes through the view model the IAPPURCHASE hotspot created, and is tagged
        // as started from a popup.
        billingSubsViewModel.ifPresent(model -> model.initiatePurchaseFlow(iapCode, new DeveloperPayload(PurchaseSource.POPUP)));
    }

    @Override
    public void onSubscriptionInfoClicked() {
        switchActivity(LegalStuffActivity.class);
    }

    public void dismissNewsPopup(View v) {
        dismissNewsPopup(v, true);
    }

    /**
     * Closes the popup shown by displayPopUp, running its close action after its delay.
     */
    public void dismissNewsPopup(View v, boolean isDoUpdateValuesNeeded) {
        dismissNewsPopup(popupOnClose, popupCloseDelay);
    }

    public void dismissNewsPopup(Runnable afterClose, long delay) {
        // The stored action is cleared first, so a second dismiss cannot run it again.
        popupOnClose = null;
        // With nothing on screen, or the outro already started, the overlay is hidden at once and
        // afterClose is still posted.
        if (!popupIsDisplaying || popupContent == null) {
            hidePopUp();
            if (afterClose != null) {
                onlyHandler.postDelayed(afterClose, delay);
            }
            return;
        }
        // Cleared before the outro starts, so a tap during the animation takes the immediate
        // branch above.
        popupIsDisplaying = false;
        animatePopup(popupContent, lastDisplayedPopup, false, () -> {
            hidePopUp();
            if (afterClose != null) {
                onlyHandler.postDelayed(afterClose, delay);
            }
        });
    }

    @Override
    public void hidePopUp() {
        // Until the holder exists nothing has been shown, so onAfterClosePopup runs only when a
        // holder was created.
        popupIsDisplaying = false;
        if (popupHolder != null) {
            popupHolder.removeView(popupContent);
            popupContent = null;
            popupHolder.setVisibility(View.GONE);
            onAfterClosePopup();
        }
    }

    public void dismissWallPopup(View v) {
        final View wall = findViewById(R.id.lobby_game_wall_popup_holder);
        if (wall != null) {
            wall.setVisibility(View.GONE);
        }
    }

    public void unlockWallPress(View v) {
        // The pending timer is cancelled, so the wall is not dismissed a second time later.
        onlyHandler.removeCallbacks(unlockWallTimerAction);
        dismissWallPopup(v);
    }

    public void stealClick(View v) {
    }

    /**
     * Plays the popup's intro (or outro) animations on view; then calls end.
     */
    private void animatePopup(View view, LobbyPopup popup, boolean intro, Runnable end) {
        final List<Animator> animators = new ArrayList<>();
        if (view != null && popup != null && popup.getAnimations() != null) {
            // The screen width in pixels is used as the slide distance in both axes, which starts
            // or ends the view off screen.
            final float far = getResources().getDisplayMetrics().widthPixels;
            for (PopupAnimation a : popup.getAnimations()) {
                // Only animations for the requested phase are used. Entries without a name are
                // skipped.
                if (a.isIntro() != intro || a.getAnimationName() == null) {
                    continue;
                }
                Animator animator;
                switch (a.getAnimationName()) {
                    case ZOOM:
                        // The intro scales from 0 to 1 and the outro from 1 to 0.
                        animator = ofPair(view, View.SCALE_X, View.SCALE_Y, 0f, 1f, intro);
                        break;
                    case ROTATE:
                        // The intro spins from -360 to 0 degrees and the outro from 0 to 360, so
                        // both turn the same way.
                        animator = ObjectAnimator.ofFloat(view, View.ROTATION, intro ? -360f : 0f, intro ? 0f : 360f);
                        break;
                    default:
                        // Slides read the direction's name, and a missing direction counts as
                        // NORTH. NORTHEAST gives dx=+width and dy=-width: the intro comes in from
                        // the upper right and the outro leaves that way. EAST alone gives dy=0.
                        final String d = a.getDirection() == null ? "NORTH" : a.getDirection().name();
                        // The EAST and WEST tests use contains, while the NORTH and SOUTH tests
                        // use startsWith on the name.
                        final float dx = d.contains("EAST") ? far : d.contains("WEST") ? -far : 0f;
                        final float dy = d.startsWith("NORTH") ? -far : d.startsWith("SOUTH") ? far : 0f;
                        animator = new AnimatorSet();
                        ((AnimatorSet) animator).playTogether(
                                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, intro ? dx : 0f, intro ? 0f : dx),
                                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, intro ? dy : 0f, intro ? 0f : dy));
                }
                // Seconds become milliseconds: 0.5 gives 500 ms.
                animator.setDuration((long) (a.getAnimationDurationSeconds() * 1000));
                // With no easing type the animator keeps its default interpolator. A type not
                // listed below gets accelerate-decelerate.
                if (a.getEasingType() != null) {
                    switch (a.getEasingType()) {
                        case ACCELERATE:
                            animator.setInterpolator(new AccelerateInterpolator());
                            break;
                        case DECELERATE:
                            animator.setInterpolator(new DecelerateInterpolator());
                            break;
                        case BOUNCE:
                            animator.setInterpolator(new BounceInterpolator());
                            break;
                        case OVERSHOOT:
                            animator.setInterpolator(new OvershootInterpolator());
                            break;
                        default:
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                }
                animators.add(animator);
            }
        }
        // With nothing to play, end runs at once, so a dismiss still hides the popup and runs its
        // close action.
        if (animators.isEmpty()) {
            if (end != null) {
                end.run();
            }
            return;
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        set.start();
    }

    private static Animator ofPair(View view, Property<View, Float> p1, Property<View, Float> p2,
                                   float from, float to, boolean forward) {
        // Both properties run together. When forward is false, from and to are swapped, which
        // plays the animation in reverse.
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, p1, forward ? from : to, forward ? to : from),
                ObjectAnimator.ofFloat(view, p2, forward ? from : to, forward ? to : from));
        return set;
    }

    @Override
    public void setProgressIndicator(boolean active) {
        // The spinner is created lazily on the first request to show it. Hiding before then does
        // nothing.
        if (progressBar == null) {
            if (!active) {
                return;
            }
            progressBar = new ProgressBar(this);
            addContentView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public void hideProgressDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // Each progress dialog is dismissed unless state was saved, when dismiss is not
            // allowed.
            if (f instanceof ProgressDialogFragment && !fm.isStateSaved()) {
                ((ProgressDialogFragment) f).dismiss();
            }
        }
    }

    @Override
    public void showUnverified() {
        switchActivity(LaunchActivity.class);
    }

    @Override
    public void showOverDeviceLimit() {
        showOverLimit(R.string.youve_reached_maximum_of_5_devices);
    }

    @Override
    public void showOverUserLimit() {
        showOverLimit(R.string.youv_reached_maximum_of_5_users);
    }

    private void showOverLimit(int message) {
        final FragmentManager fm = getSupportFragmentManager();
        // The dialog is skipped after state was saved, so this never commits after
        // onSaveInstanceState.
        if (!fm.isStateSaved()) {
            fm.beginTransaction().add(OverLimitDialogFragment.newInstance(R.string.oops, message, R.string.ok),
                    OVER_LIMIT_TAG).commit();
        }
    }

    @Override
    public void onOkClick() {
        presenter.hideOverLimitDialog();
    }

    @Override
    public void hideOverLimitDialog() {
        hideFragmentBy(OVER_LIMIT_TAG);
    }

    /**
     * Opens the hosted sign-in page; the code it redirects with is handed to the presenter.
     */
    @Override
    public void showCognito(boolean calledFromMenu, final boolean withSubs) {
        final String url = api.getCognitoAuthUrl();
        // Without a sign-in URL the page is not opened and the subscription flag is not written.
        if (url == null) {
            return;
        }
        // This preference flag records that a subscription popup should open.
        if (withSubs) {
            ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean("OPEN_SUBS_POPUP", true).apply();
        }
        final String redirect = Initialize.get().getData().getCognitoConfig().getRedirect();
        // Any earlier sign-in view is removed first, so only one is attached.
        hideCognito();
        cognitoWebView = new CognitoWebView(this, null);
        cognitoWebView.getSettings().setJavaScriptEnabled(true);
        cognitoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loading) {
                // Redirect URLs are caught rather than loaded. A code goes to the presenter, and a
                // redirect without one closes the page.
                if (redirect != null && loading.startsWith(redirect)) {
                    final String code = Uri.parse(loading).getQueryParameter("code");
                    if (code != null) {
                        presenter.authCognito(code);
                    } else {
                        hideCognito();
                    }
                    // Returning true stops the WebView from loading the redirect. Every other URL
                    // returns false and loads normally.
                    return true;
                }
                return false;
            }
        });
        addContentView(cognitoWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cognitoWebView.loadUrl(url);
    }

    @Override
    public void hideCognito() {
        // The view is detached before it is destroyed, and the field is cleared so a later
        // hideCognito does nothing.
        if (cognitoWebView != null) {
            ((ViewGroup) cognitoWebView.getParent()).removeView(cognitoWebView);
            cognitoWebView.destroy();
            cognitoWebView = null;
        }
    }

    @Override
    public void hideMyEntries() {
        hideFragmentBy("MyEntriesFragment");
    }

    @Override
    public void hideMyAccount() {
        hideFragmentBy("MY_ACCOUNT");
    }

    @Override
    public void resolve() {
        updateUser();
    }

    @Override
    public void show(LobbyPopup popup) {
        displayPopUp(popup);
    }

    @Override
    public void showRewardedVideosNotAvailable() {
        showSurveyNotAvailable();
    }

    @Override
    public void showRewardPending() {
        doUpdateValues(Constants.UpdateValuesEvents.REWARD);
    }

    @Override
    public void showUser(User user) {
        setUser(user);
    }

    @Override
    public void setUser(User user) {
    }

    @Override
    public void updateUser() {
        final User user = InitializeUtil.getUser();
        if (user != null) {
            setUser(user);
        }
    }

    @Override
    public void close() {
        hideMyAccount();
    }

    @Override
    public void authWithFacebook(boolean withExtraParams, boolean withSubsParams) {
        registerFacebook();
    }

    @Override
    public void onMobileAuthComplete() {
        hideMyAccount();
        updateUser();
    }

    @Override
    public void onMobileAuthSubsComplete() {
        onMobileAuthComplete();
    }

    @Override
    public void onConnectWithFacebook(boolean isExtra, boolean isSubscribe) {
        hideFragmentBy("AUTH_WAY_CHOOSER");
        registerFacebook();
    }

    @Override
    public void onConnectWithMobile(boolean isExtra, boolean isSubscribe) {
        final FragmentManager fm = getSupportFragmentManager();
        // Opens the account dialog only when one is not already shown and state is not saved.
        if (!fm.isStateSaved() && fm.findFragmentByTag("MY_ACCOUNT") == null) {
            MyAccountBaseDialogFragment.newInstance(true, isExtra, isSubscribe).show(fm, "MY_ACCOUNT");
        }
    }

    public void showAuthWayChooser() {
        FragmentExt.lazy(getSupportFragmentManager(), AuthFragment::newInstance, "AUTH_WAY_CHOOSER");
    }

    /**
     * After the "way to go" dialog the lobby refreshes and opens the instant-win game it kept.
     */
    @Override
    public void onGreatClicked() {
        hideFragmentBy(AuthEndFragment.TAG);
        onGreatClicked = true;
        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
    }

    public void cancel() {
        hideMyAccount();
    }

    /**
     * Screens with an account menu log the player out through their presenter.
     */
    public void logOut() {
    }

    /**
     * Facebook sign-in: the token is sent to the server, and a success refreshes the values.
     */
    public void registerFacebook() {
        // An active Facebook session is logged out first, so the login prompt starts fresh.
        if (AccessToken.isCurrentAccessTokenActive()) {
            LoginManager.getInstance().logOut();
        }
        // The callback is registered before login starts. Its result arrives through
        // onActivityResult and the callback manager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                setProgressIndicator(true);
                // Any earlier server call is cancelled, so only the latest token's result counts.
                facebookDisposable.dispose();
                facebookDisposable = new FacebookAuthController(RetrofitApiFactory.create(FacebookApi.class),
                        new FacebookAuthLogger.FacebookAuthLoggerImpl(), Schedulers.io())
                        .observe(SlotsActivity.this, loginResult.getAccessToken())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> setProgressIndicator(false))
                        .subscribe(status -> {
                            // FAILURE replies other than the two limit errors show nothing. Any
                            // non-FAILURE status counts as success.
                            if ("FAILURE".equalsIgnoreCase(status.getStatusCode())) {
                                if ("OVER_LIMIT_DEVICES".equalsIgnoreCase(status.getErrorCode())) {
                                    showOverDeviceLimit();
                                } else if ("OVER_LIMIT_USERS".equalsIgnoreCase(status.getErrorCode())) {
                                    showOverUserLimit();
                                }
                            } else {
                                onFacebookAuthComplete();
                            }
                        }, RxLogger.throwable());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showRewardedVideosNotAvailable();
            }
        });
        // Login asks only for the email read permission.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /** A Facebook sign-in the server took refreshes the values. */
    protected void onFacebookAuthComplete() {
        doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
    }

    public boolean isStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * Keeps the screen on while the slot machine spins by itself.
     */
    public void autoSpinActive(boolean active) {
        if (active) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void hideFragmentBy(String tag) {
        FragmentExt.hideFragmentBy(getSupportFragmentManager(), tag);
    }

    public void setDisableableElements(int... ids) {
        disableableElements = ids;
    }

    public void uiDisable() {
        setElementsEnabled(false);
    }

    public void uiEnable() {
        setElementsEnabled(true);
    }

    private void setElementsEnabled(boolean enabled) {
        // Ids not found in the current layout are skipped. Found views change both their enabled
        // and clickable state.
        for (int id : disableableElements) {
            final View v = findViewById(id);
            if (v != null) {
                v.setEnabled(enabled);
                v.setClickable(enabled);
            }
        }
    }

    public static List<View> getViewsByTag(ViewGroup root, String tag) {
        final List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            final View child = root.getChildAt(i);
            // The search is depth-first: matches inside a child are listed before the child
            // itself.
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
        return views;
    }

    /**
     * Frees the drawables of view and its children so a closed screen lets go of its bitmaps.
     */
    protected void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped, because its removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    protected void animateExplosion(DailyBonusActivity.ExplosionType type, FrameLayout frameLayout) {
    }

    /**
     * Flies count copies of imageId along a curve from the start to the end point inside
     * frameLayout, shrinking from startScale to endScale, then removes them (as
     * ui.dialogs.AnimationReward does).
     */
    public void animateObjects(final FrameLayout frameLayout, int count, int xStart, int yStart, int xEnd, int yEnd,
                               int imageId, float startScale, float endScale) {
        final AnimatorPath path = new AnimatorPath();
        path.moveTo(xStart, yStart);
        // The two control points sit one third and two thirds of the way, each moved 100 px right.
        // From (0,0) to (300,600) the curve runs through (200,200) and (300,400).
        final float xw = xStart - xEnd;
        final float yr = yStart - yEnd;
        path.curveTo((int) (xStart - xw / 3f) + 100, (int) (yStart - yr / 3f),
                (int) (xStart - xw / 1.5f) + 100, (int) (yStart - yr / 1.5f), xEnd, yEnd);
        final Object[] points = path.getPoints().toArray();
        final Drawable drawable = getResources().getDrawable(imageId);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final List<View> views = new ArrayList<>();
        final List<Animator> animators = new ArrayList<>();
        // At least five copies fly: a count of 3 still gives 5. Each gets its own index for its
        // animator.
        for (int x = 0; x < Math.max(5, count); x++) {
            final AnimatableImageView view = new AnimatableImageView(frameLayout.getContext(), x, points, startScale, endScale);
            view.setAlpha(0f);
            view.setImageResource(imageId);
            frameLayout.addView(view, params);
            views.add(view);
            animators.add(view.getAnimator());
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The copies are removed once the whole set ends, so none stay in frameLayout.
                for (View v : views) {
                    frameLayout.removeView(v);
                }
            }
        });
        set.start();
    }

    /**
     * URL of a named image on the content endpoint from the init data ("" before init).
     */
    public static String getImageUrl(String imageName) {
        final Initialize init = Initialize.get();
        // Before init data exists this returns an empty string instead of a URL.
        if (init == null || init.getData() == null) {
            return "";
        }
        return Client.getImageURL(init.getData().getContentEndpoint(), imageName);
    }

    public static int getPixelsInDPs(float dps, Context context) {
        return WindowsUtils.getPixelsInDPs(context, dps);
    }

    public static void dismissAllDialogs(FragmentManager fm) {
        // Uses dismissAllowingStateLoss, so it also works after state was saved.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    public static void dismissAllDialogsWithCheckStateSaved(FragmentManager fm) {
        // This variant does nothing once state was saved.
        if (!fm.isStateSaved()) {
            dismissAllDialogs(fm);
        }
    }
}
