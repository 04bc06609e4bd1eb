/*
 * Coordinates the view with two flows: Cognito login, where an auth code is exchanged for an
 * access token that SetAccountTask turns into an account result handled by process, and rewarded
 * video, which moves an int state to REQUEST_REWARDED_VIDEO while the ad bridge plays, guarded by
 * a 15 second timer. Reward results can arrive while no view is attached, so they are parked in
 * state and popup and replayed by processState on the next attach. setAdBridge must be called
 * before playReward, and dispose cancels the timer and both tasks.
 */
package net.zalvotix.androidresub.general;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class GeneralPresenter<V extends GeneralContract.View> implements GeneralContract.Presenter<V> {

    protected final DataSource dataSource;
    protected V view;
    protected GeneralState generalState;
    private static final int INIT = 0;
    private static final int REQUEST_REWARDED_VIDEO = 1;
    private static final int REWARD_PENDING = 2;
    private static final int SHOW_REWARD = 3;
    private static final int PLAY_REWARD = 4;
    /**
     * 15000 ms, or 15 s, is passed as both duration and interval, and onTick is empty, so only
     * onFinish has an effect.
     */
    private static final long REWARD_MILLISECONDS = 15000;
    private final RewardConfirmationAssistant assistant;
    /**
     * REWARD_PENDING and SHOW_REWARD mean a reward result arrived while detached and is waiting
     * for processState.
     */
    private int state = INIT;
    /**
     * Holds the reward popup only while state is SHOW_REWARD.
     */
    private LobbyPopup popup;
    private AdBridge adBridge;
    /**
     * Set through setAuthViewState; while true, processState skips view.resolve.
     */
    private boolean facebookAuthState;
    private CountDownTimer timer;
    private final SetAccountTask setAccountTask;
    private final CognitoAuthTask cognitoAuthTask;

    public GeneralPresenter(DataSource dataSource, RewardConfirmationAssistant assistant,
                            SetAccountTask setAccountTask, CognitoAuthTask cognitoAuthTask) {
        this.dataSource = dataSource;
        this.assistant = assistant;
        this.setAccountTask = setAccountTask;
        this.cognitoAuthTask = cognitoAuthTask;
    }

    @Override
    public void setAdBridge(AdBridge adBridge) {
        this.adBridge = adBridge;
    }

    @Override
    public void setAuthViewState(final boolean state) {
        facebookAuthState = state;
    }

    @Override
    public void attach(V view) {
        this.view = view;
        processState();
    }

    /**
     * Replays a pending reward result onto a newly attached view and returns true when state was
     * REQUEST_REWARDED_VIDEO, REWARD_PENDING or SHOW_REWARD. Delivered results reset state to
     * INIT, so a second attach does not show them again, while a request still in flight keeps its
     * state and only turns progress back on.
     */
    protected boolean processState() {
        boolean showProgress = false;
        boolean processed = true;
        // view is used here without a null check, so this must run with a view attached, as attach
        // does.
        if (state != PLAY_REWARD && !facebookAuthState) {
            view.resolve();
        }
        switch (state) {
            case REQUEST_REWARDED_VIDEO:
                showProgress = true;
                break;
            case REWARD_PENDING:
                view.hidePopUp();
                view.showRewardPending();
                state = INIT;
                break;
            case SHOW_REWARD:
                view.hidePopUp();
                view.show(popup);
                state = INIT;
                break;
            default:
                processed = false;
        }
        // Progress is only updated when the tutorial prefs report disabled; for example, with
        // state INIT, showProgress stays false and the indicator is hidden.
        if (TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()).isDisabled()) {
            if (view != null) {
                view.setProgressIndicator(showProgress);
            }
        }
        return processed;
    }

    @Override
    public void detach() {
        this.view = null;
    }

    private void showOverDeviceLimit() {
        if (view != null) {
            view.showOverDeviceLimit();
        }
    }

    private void showOverUserLimit() {
        if (view != null) {
            view.showOverUserLimit();
        }
    }

    /**
     * An UNVERIFIED user stops all further handling; on SUCCESS the user is stored and shown and
     * analytics fire; on FAILURE the two over-limit codes open their dialogs, and any other code
     * is ignored.
     */
    protected void process(final SetAccountModel model) {
        if (model == null) {
            return;
        }
        final User user = model.getUser();
        if (user != null && "UNVERIFIED".equals(user.getState())) {
            final V view = this.view;
            if (view != null) {
                view.showUnverified();
            }
            return;
        }
        final Status status = model.getStatus();
        switch (status.getStatusCode()) {
            case "SUCCESS":
                final User userGet = model.getUser();
                if (userGet != null) {
                    final Initialize initialize = Initialize.get();
                    // The repo user id, ad state and view change only when Initialize data exists;
                    // the analytics below run either way.
                    if (initialize != null) {
                        DataModule.provideRepo().userId(userGet.getUserid());
                        final STWInAds stwAds = ZalvoTixApplication.APP.getStwAds();
                        // A purchase count of 1 or more turns ads off; 0 leaves them on.
                        if (userGet.getPurchaseMade() > 0) {
                            stwAds.disableAds();
                        }
                        initialize.setUser(userGet);
                        final V view = this.view;
                        if (view != null) {
                            view.showUser(userGet);
                        }
                    }
                    final Map<String, String> params = new HashMap<>();
                    // Guest is checked before Mobile, and any other user is reported as Facebook.
                    params.put("type", InitializeUtil.isUserGuest() ? "Guest" : InitializeUtil.isUserMobileAuthorized() ? "Mobile" : "Facebook");
                    final InAnalytics inAnalytics = InstrumentedUtil.getInAnalytics();
                    if (inAnalytics != null) {
                        inAnalytics.logEvent("Registration Complete", params);
                    }
                    // The two checks are independent, so each matching condition sends its own
                    // event.
                    if (InitializeUtil.isUserGuest()) {
                        Adjust.trackEvent(new AdjustEvent("mrkihx"));
                    }
                    if (InitializeUtil.isUserMobileAuthorized()) {
                        Adjust.trackEvent(new AdjustEvent("321t26"));
                    }
                }
                break;
            case "FAILURE":
                switch (status.getErrorCode()) {
                    case "OVER_LIMIT_USERS":
                        showOverUserLimit();
                        break;
                    case "OVER_LIMIT_DEVICES":
                        showOverDeviceLimit();
                        break;
                }
        }
    }

    @Override
    public void logInWithMobile(boolean calledFromMenu, final boolean withSubs) {
        // Without a view nothing happens; otherwise the entries, account and popup panels close
        // before the Cognito login opens.
        if (view != null) {
            view.hideMyEntries();
            view.hideMyAccount();
            view.hidePopUp();
            view.showCognito(calledFromMenu, withSubs);
        }
    }

    @Override
    public void hideOverLimitDialog() {
        view.hideOverLimitDialog();
    }

    /**
     * If the timer finishes before onAvailable, onCompleted or a failure callback cancels it, the
     * bridge is disposed, progress is hidden and state returns to INIT, so playReward can run
     * again.
     */
    private void initRewardTimer() {
        timer = new CountDownTimer(REWARD_MILLISECONDS, REWARD_MILLISECONDS) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                adBridge.dispose();
                if (view != null) {
                    view.setProgressIndicator(false);
                }
                state = INIT;
            }
        }.start();
    }

    /**
     * Nulling the field makes repeated calls harmless, since several listener callbacks and
     * dispose all call this.
     */
    private void disposeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean rewardedDidRequested() {
        return (Boolean) Stream.of(
                REQUEST_REWARDED_VIDEO,
                PLAY_REWARD)
                .map(integer -> integer == state)
                .findFirst()
                .orElse(false);
    }

    @Override
    public void playReward() {
        if (state == REQUEST_REWARDED_VIDEO || state == PLAY_REWARD) {
            return;
        }
        if (view != null) {
            view.setProgressIndicator(true);
        } else {
            return;
        }
        initRewardTimer();
        state = REQUEST_REWARDED_VIDEO;
        final String userId = InitializeUtil.getUserId();
        adBridge.setListener(new AdBridge.Listener() {
            // Shared by the not-available and canceled callbacks: hides progress, tells the user
            // no video is available and stops the timeout.
            private void processNoAdsAvailable() {
                if (view != null) {
                    view.setProgressIndicator(false);
                    view.showRewardedVideosNotAvailable();
                }
                disposeTimer();
            }

            @Override
            public void onAvailable() {
                disposeTimer();
            }

            @Override
            public void onCompleted() {
                InitializeUtil.increaseAndGetAmountOfWatchedRewardedVideos();
                // Cleared first so later bridge callbacks cannot change state; a watched video
                // ends the timeout too.
                adBridge.setListener(null);
                disposeTimer();
                // With a view, the outcome is shown at once and state returns to INIT; without one
                // it is parked as REWARD_PENDING on error, or as SHOW_REWARD plus popup on
                // success, for processState. A null popup with no error just resets state.
                assistant.getResult(0,
                        (popup, e) -> {
                            if (view != null) {
                                view.setProgressIndicator(false);
                            }
                            if (e != null) {
                                if (view == null) {
                                    state = REWARD_PENDING;
                                } else {
                                    view.hidePopUp();
                                    view.showRewardPending();
                                    state = INIT;
                                }
                            } else {
                                if (popup != null) {
                                    if (view != null) {
                                        view.hidePopUp();
                                        view.show(popup);
                                        state = INIT;
                                    } else {
                                        state = SHOW_REWARD;
                                        GeneralPresenter.this.popup = popup;
                                    }
                                } else {
                                    state = INIT;
                                }
                            }
                        });
            }

            @Override
            public void onAddNotAvailable() {
                // Resetting state and clearing the listener lets a later playReward start a fresh
                // request.
                state = INIT;
                adBridge.setListener(null);
                processNoAdsAvailable();
            }

            @Override
            public void onCanceled() {
                state = INIT;
                adBridge.setListener(null);
                processNoAdsAvailable();
            }
        });
        // Tokens are saved before the ad starts, ahead of the getResult call made after
        // onCompleted.
        assistant.saveCurrentTokens();
        adBridge.show(userId);
    }

    @Override
    public void authCognito(final String code) {
        if (view != null) {
            view.hideCognito();
            view.setProgressIndicator(true);
        }
        cognitoAuthTask.dispose();
        cognitoAuthTask
                .with(code)
                .execute((model, e) -> {
                    if (null == e && model != null && !TextUtils.isEmpty(model.accessToken)) {
                        setAccountTask
                                .with(model.accessToken)
                                .execute((setAccountModel, err) -> {
                                    // process returns early on a null model, so in that case this
                                    // only hides the progress indicator.
                                    process(setAccountModel);
                                    if (view != null) {
                                        view.setProgressIndicator(false);
                                    }
                                });
                    } else if (view != null) {
                        view.setProgressIndicator(false);
                    }
                });
    }

    @Override
    public void dispose() {
        disposeTimer();
        cognitoAuthTask.dispose();
        setAccountTask.dispose();
    }

    @Override
    public void onDestroy() {
    }
}
