/*
 * Drives the slot machine screen as a small state machine. A current GeneralState decides what the
 * view may do, and a deque holds states that arrive while the view is absent or busy. Spins, lobby
 * navigation, connection errors and interstitial ads all pass through it. processNext takes the
 * next queued entry only from the idle SlotMachineInitState, and it takes exactly one entry per
 * call. Ad playback hands control to InterstitialAdBridge listeners, which return the presenter to
 * idle or open the lobby when the ad ends or is unavailable.
 */
package net.zalvotix.androidresub.slot.machine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import java.util.Deque;
import java.util.LinkedList;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.AdsSwitcherUseCase;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralState;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.slot.machine.state.ConnectionErrorState;
import net.zalvotix.androidresub.slot.machine.state.OpenLobbyState;
import net.zalvotix.androidresub.slot.machine.state.PlayInterstitialAction;
import net.zalvotix.androidresub.slot.machine.state.PlayingInterstitialAdState;
import net.zalvotix.androidresub.slot.machine.state.SlotMachineInitState;
import net.zalvotix.androidresub.slot.machine.state.SpinningState;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.util.RxLogger;

public class SlotMachinePresenter extends SlotMachineContract.Presenter {
    /**
     * Pending states. Most are appended at the tail, but a lobby request made with no view is
     * pushed to the head so it runs before anything else.
     */
    private final Deque<GeneralState> queue = new LinkedList<>();
    /**
     * Receives DESTROY from onDestroy, which ends the notification subscription bound in
     * onNewIntent.
     */
    private final PublishSubject<ActivityEvent> lifecycle = PublishSubject.create();
    private InterstitialAdBridge interstitialAdBridge;
    /**
     * Main-thread handler used only for the open-lobby fallback timer;
     * removeCallbacksAndMessages(null) on it clears every pending runnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts already disposed, so the first onNewIntent has nothing to cancel.
     */
    private Disposable notificationDisposable = Disposables.disposed();
    private NotificationController notificationController;

    SlotMachinePresenter(InAnalytics inAnalytics,
                         DataSource dataSource,
                         RewardConfirmationAssistant confirmationAssistant,
                         SetAccountTask setAccountTask,
                         CognitoAuthTask cognitoAuthTask,
                         NotificationController notificationController
    ) {
        super(dataSource, confirmationAssistant, setAccountTask, cognitoAuthTask);
        // Starts idle, so the first attach lets processNext act on anything queued before it.
        generalState = new SlotMachineInitState();
        this.notificationController = notificationController;
    }

    @Override
    public void attach(SlotMachineContract.View view) {
        super.attach(view);

        // Attaching may flush one deferred state, e.g. a connection error or a lobby request
        // recorded while no view was present.
        processNext();
    }

    /**
     * Acts only when the presenter is idle. It reads view without a null check, so callers need an
     * attached view; with an empty queue it only clears the mask.
     */
    private void processNext() {
        if (generalState instanceof SlotMachineInitState) {
            view.enableMask(false);
            if (!queue.isEmpty()) {
                generalState = queue.remove();
                if (generalState instanceof OpenLobbyState) {
                    view.openLobby();
                } else if (generalState instanceof PlayingInterstitialAdState) {
                    // Ads are only played once the tutorial prefs report disabled
                    if (!TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()).isDisabled()){
                        // The ad state stays current here, so processNext does nothing more until
                        // something resets the state to idle.
                        return;
                    }

                    // handle leaves the idle state until a listener callback or the lobby fallback
                    // runs.
                    handle((PlayingInterstitialAdState) generalState);
                } else if (generalState instanceof SpinningState) {
                    // The local variable shadows the field; an autoRun value of true starts an
                    // automatic spin.
                    SpinningState generalState = (SpinningState) this.generalState;
                    view.startSpin(generalState.isAutoRun());
                } else if (generalState instanceof ConnectionErrorState) {
                    view.showConnectionError();

                    // Showing the error changes nothing else, so the presenter goes straight back
                    // to idle; any further queued entry waits for the next processNext call.
                    generalState = new SlotMachineInitState();
                }
            }
        }
    }

    /**
     * With no view, the lobby request is saved at the queue head and the state is reset to idle,
     * so attach opens the lobby first. Otherwise the lobby opens at once and the current state is
     * left unchanged.
     */
    private void process(OpenLobbyState openLobbyState) {
        if (view == null) {
            generalState = new SlotMachineInitState();
            queue.addFirst(openLobbyState);
        } else {
            view.openLobby();
        }
    }

    /**
     * Every ad listener ends its run by returning to idle here; with a view present this
     * immediately dequeues the next pending state.
     */
    private void process(SlotMachineInitState slotMachineInitState) {
        generalState = slotMachineInitState;
        if (view != null) {
            processNext();
        }
    }

    /**
     * Marks the ad as current and masks the view, so it needs an attached view. The AFTER_ENTRIES
     * and GENERAL branches differ only in log text, while OPEN_LOBBY ends by opening the lobby and
     * adds a timeout.
     */
    private void handle(PlayingInterstitialAdState playingInterstitialAdState) {
        this.generalState = playingInterstitialAdState;
        view.enableMask(true);
        PlayInterstitialAction action = playingInterstitialAdState.getAction();
        switch (action) {
            case AFTER_ENTRIES: {
                if (interstitialAdBridge != null) {
                    // Each listener clears itself before returning to idle, so a later ad installs
                    // its own listener and this one cannot fire again.
                    interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                        @Override
                        public void onStart() {
                            InitializeUtil.setAdWasShown();
                        }

                        @Override
                        public void onAdNotAvailable() {
                            Log.d("MYTAG", "entri ad not av");
                            SlotMachinePresenter.this.interstitialAdBridge.setListener(null);
                            process(new SlotMachineInitState());
                        }

                        @Override
                        public void onCompleted() {
                            Log.d("MYTAG", "ent compl");
                            SlotMachinePresenter.this.interstitialAdBridge.setListener(null);
                            process(new SlotMachineInitState());
                        }
                    });
                    // When ads are switched off, the progress indicator is hidden and the
                    // presenter returns to idle without playing anything.
                    if (AdsSwitcherUseCase.adsAvailable()) {
                        Log.d("MYTAG", "*** AD AFTER ENTRIES");
                        interstitialAdBridge.play();
                    } else {
                        view.setProgressIndicator(false);
                        process(new SlotMachineInitState());
                    }
                }
                break;
            }

            case GENERAL: {
                if (interstitialAdBridge != null) {
                    interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                        @Override
                        public void onStart() {
                            InitializeUtil.setAdWasShown();
                        }

                        @Override
                        public void onAdNotAvailable() {
                            Log.d("MYTAG", "gen ad not av");
                            SlotMachinePresenter.this.interstitialAdBridge.setListener(null);
                            process(new SlotMachineInitState());
                        }

                        @Override
                        public void onCompleted() {
                            Log.d("MYTAG", "gen compl");
                            SlotMachinePresenter.this.interstitialAdBridge.setListener(null);
                            process(new SlotMachineInitState());
                        }
                    });
                    if (AdsSwitcherUseCase.adsAvailable()) {
                        Log.d("MYTAG", "*** AD GENERAL");
                        interstitialAdBridge.play();
                    } else {
                        view.setProgressIndicator(false);
                        process(new SlotMachineInitState());
                    }
                }
                break;
            }
            case OPEN_LOBBY: {
                // Fallback: if neither callback arrives within 10 s, the lobby opens anyway. The
                // callbacks cancel this timer, and the timer clears the listener, so the lobby
                // opens once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAdBridge != null) interstitialAdBridge.setListener(null);
                        process(new OpenLobbyState());

                    }
                }, 10000);
                if (interstitialAdBridge != null) {
                    interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                        @Override
                        public void onStart() {
                            InitializeUtil.setAdWasShown();
                        }

                        @Override
                        public void onAdNotAvailable() {
                            Log.d("MYTAG", "lob ad not av");
                            SlotMachinePresenter.this.interstitialAdBridge.setListener(null);

                            // Cancels the pending fallback before opening the lobby directly.
                            handler.removeCallbacksAndMessages(null);
                            process(new OpenLobbyState());
                        }

                        @Override
                        public void onCompleted() {
                            Log.d("MYTAG", "lob compl");
                            SlotMachinePresenter.this.interstitialAdBridge.setListener(null);

                            handler.removeCallbacksAndMessages(null);
                            process(new OpenLobbyState());
                        }
                    });
                    if (AdsSwitcherUseCase.adsAvailable()) {
                        Log.d("MYTAG", "*** AD OPEN LOBBY");
                        interstitialAdBridge.play();
                    } else {
                        view.setProgressIndicator(false);
                        handler.removeCallbacksAndMessages(null);
                        process(new OpenLobbyState());
                    }

                }
                break;
            }
        }
    }

    /**
     * Returns false and does nothing while the tutorial prefs are not disabled or InitializeUtil
     * rules out this action; otherwise it returns true, whether the ad plays now or is queued.
     * E.g. returnToLobby during a spin queues the OPEN_LOBBY ad, and finishSpin later plays it.
     */
    private boolean process(PlayingInterstitialAdState playingInterstitialAdState) {
        // Ads are only played once the tutorial prefs report disabled
        if (!TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()).isDisabled()){
            return false;
        }

        boolean result = InitializeUtil.mayAdBeShown(playingInterstitialAdState.getAction());
        if (result) {
            // Plays immediately only when the presenter is idle with a view; during a spin or
            // another ad, the request waits at the queue tail.
            if (view != null && generalState instanceof SlotMachineInitState) {
                handle(playingInterstitialAdState);
            } else {
                queue.add(playingInterstitialAdState);
            }
        }
        return result;
    }

    @Override
    public void returnToLobby() {
        // A false result means no ad will run, so the lobby opens directly instead.
        if (!process(new PlayingInterstitialAdState(PlayInterstitialAction.OPEN_LOBBY))) {
            process(new OpenLobbyState());
        }
    }

    @Override
    public void setInterstitialAdBridge(InterstitialAdBridge bridge) {
        this.interstitialAdBridge = bridge;

        // Setting a bridge immediately requests a GENERAL ad, subject to the same checks in
        // process.
        process(new PlayingInterstitialAdState(PlayInterstitialAction.GENERAL));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only one notification subscription is live, because the previous one is cancelled before
        // the new intent is subscribed.
        if (!notificationDisposable.isDisposed()) {
            notificationDisposable.dispose();
        }
        // Results arrive on the main thread because they touch the view, and the subscription ends
        // on DESTROY; errors go to RxLogger.
        notificationDisposable = notificationController.onNewIntent(intent)
                .compose(RxLifecycle.bindUntilEvent(lifecycle, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The view may have detached by the time the notification result arrives.
                    if (view != null) {
                        view.showMyPromo();
                    }
                }, RxLogger.throwable());
    }

    @Override
    public GeneralState getViewState() {
        return generalState;
    }

    @Override
    public void restoreState(GeneralState generalState) {
        // processNext acts only if the restored state is idle; a restored spin or ad state is kept
        // without restarting anything.
        this.generalState = generalState;
        processNext();
    }

    /**
     * Same effect as restoreState.
     */
    public void setViewState(GeneralState generalState) {
        this.generalState = generalState;
        processNext();
    }

    @Override
    public void playInterstitialAfterEntries() {
        process(new PlayingInterstitialAdState(PlayInterstitialAction.AFTER_ENTRIES));
    }

    @Override
    public void restoreSpin() {
        // Unlike spin and autoSpin, a restore that cannot start now is queued rather than dropped.
        // E.g. during an ad it resumes as an auto spin once the ad returns the presenter to idle.
        if (view != null && (generalState instanceof SlotMachineInitState || generalState instanceof SpinningState)) {
            generalState = new SpinningState(true);
            view.startSpin(true);
        } else {
            queue.add(new SpinningState(true));
        }
    }

    @Override
    public void spin() {
        // Ignored unless a view is attached and the presenter is idle or already spinning; nothing
        // is queued.
        if (view != null && (generalState instanceof SlotMachineInitState || generalState instanceof SpinningState)) {
            generalState = new SpinningState(false);
            view.startSpin(false);
        }
    }

    @Override
    public void autoSpin() {
        if (view != null && (generalState instanceof SlotMachineInitState || generalState instanceof SpinningState)) {
            generalState = new SpinningState(true);
            view.startSpin(true);
        }
    }

    @Override
    public void finishSpin() {
        // Ending a spin returns to idle and, with a view, runs one queued state, such as an ad
        // requested during the spin.
        generalState = new SlotMachineInitState();
        if (view != null) {
            processNext();
        }
    }

    @Override
    public void showError() {
        // Without a view the error is queued, and processNext shows it on a later attach.
        if (view != null) {
            view.showConnectionError();
        } else {
            queue.add(new ConnectionErrorState());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emits DESTROY after the superclass teardown, which ends the notification subscription.
        lifecycle.onNext(ActivityEvent.DESTROY);
    }
}
