/*
 * Drives the lobby screen: it reacts to the view's account, dashboard, entries and log-out
 * actions, runs the log-out task, and shows the promo when a notification intent resolves.
 * Outcomes that arrive while no view is attached are kept in state and replayed by attach. attach
 * then resets state to INIT, except for SHOW_LOGOUT, which lasts until cancel or logOut. onDestroy
 * ends the notification subscription, and dispose releases the base-class work and the log-out
 * task.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Intent;

import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LogOutModel;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.util.RxLogger;

public class LobbyPresenter extends LobbyContract.Presenter {

    private static final String SUCCESS_STATUS = "SUCCESS";
    /**
     * These are the pending-UI states that attach replays; INIT means there is nothing to replay.
     */
    private static final int INIT = 0;
    private static final int SHOW_LOGOUT = 1;
    private static final int LOGGED_OUT = 2;
    private static final int RESTART = 3;
    private final NotificationController notificationController;
    private LogOutTask logOutTask;
    private int state = INIT;
    /**
     * onDestroy emits DESTROY here, which ends the notification subscription made in onNewIntent.
     */
    private final PublishSubject<ActivityEvent> lifecycle = PublishSubject.create();
    /**
     * It starts already disposed, so the first onNewIntent has nothing to cancel. It only ever
     * holds the latest notification subscription.
     */
    private Disposable disposable = Disposables.disposed();

    LobbyPresenter(final InAnalytics analytics,
                   final DataSource repo,
                   final LogOutTask logOutTask,
                   final RewardConfirmationAssistant rewardConfirmationAssistant,
                   final SetAccountTask setAccountTask,
                   final CognitoAuthTask cognitoAuthTask,
                   final NotificationController notificationController) {

        super(repo, rewardConfirmationAssistant, setAccountTask, cognitoAuthTask);
        this.logOutTask = logOutTask;
        this.notificationController = notificationController;
    }

    @Override
    public void attach(final LobbyContract.View view) {
        super.attach(view);
        // Replays what happened while the view was away. For example, a successful log-out
        // recorded as LOGGED_OUT is shown now and state returns to INIT.
        switch (state) {
            case SHOW_LOGOUT: {
                // State stays SHOW_LOGOUT, so the dialog reappears on every reattach until cancel
                // or logOut clears it.
                view.showLogOutDialog();
                break;
            }
            case RESTART: {
                state = INIT;
                view.reStart();
                break;
            }
            case LOGGED_OUT: {
                // The user comes from the cached Initialize, not from the log-out result. If
                // either is null nothing is shown, but state is still reset.
                final Initialize initialize = Initialize.get();
                if (initialize != null) {
                    final User user = initialize.getUser();
                    if (user != null) {
                        view.showLoggedOut(user);
                    }
                }
                state = INIT;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Each new intent replaces the previous subscription, so only the latest notification can
        // trigger the promo.
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        // Completion is delivered on the main thread because it touches the view, and errors are
        // only logged. The view is checked again because it may have detached before completion.
        disposable = notificationController.onNewIntent(intent)
                .compose(RxLifecycle.bindUntilEvent(lifecycle, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.showMyPromo();
                    }
                }, RxLogger.throwable());
    }

    @Override
    public void detach() {
        // This only drops the view reference. Later outcomes are stored in state instead of shown,
        // and the notification subscription keeps running.
        view = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        logOutTask.dispose();
    }

    /**
     * A log-out counts only with a SUCCESS status plus both a returned user and a cached
     * Initialize. It points the repository at that user's id and clears the app's user holder.
     * Then it shows the logged-out view, or defers it as LOGGED_OUT. A null or failed result
     * changes nothing.
     */
    private void process(final LogOutModel logOutModel) {
        if (logOutModel != null
                && SUCCESS_STATUS.equals(logOutModel.getStatus().getStatusCode())) {
            final Initialize initialize = Initialize.get();
            final User user = logOutModel.getUser();
            if (user != null && initialize != null) {
                DataModule.provideRepo().userId(user.getUserid());
                ZalvoTixApplication.APP.provideUserHolder().set(null);
                if (view != null) {
                    state = INIT;
                    view.showLoggedOut(user);
                } else {
                    state = LOGGED_OUT;
                }
            }
        }
    }

    @Override
    protected void process(final SetAccountModel setAccountModel) {
        super.process(setAccountModel);
        if (setAccountModel != null && SUCCESS_STATUS.equals(setAccountModel.getStatus().getStatusCode())) {
            if (view != null) {
                state = INIT;
                view.reStart();
            } else {
                state = RESTART;
            }
        }
    }

    @Override
    public void showLogOut() {
        // The state is recorded first so that a dialog lost on detach comes back on attach. This
        // method assumes a view is attached.
        state = SHOW_LOGOUT;
        view.showLogOutDialog();
    }

    @Override
    public void logOut() {
        // Clears SHOW_LOGOUT so a reattach won't reopen the dialog. The account and entries panels
        // are hidden before the request starts.
        state = INIT;
        view.hideMyAccount();
        view.hideMyEntries();
        logOutTask.execute(new UseCase.Listener<LogOutModel>() {
            @Override
            public void onResult(final LogOutModel result, final Throwable throwable) {
                // The throwable is ignored and only the result decides the outcome; process drops
                // a null result.
                LobbyPresenter.this.process(result);
            }
        });
    }

    @Override
    public void cancel() {
        state = INIT;
        view.hideLogOutDialog();
    }

    @Override
    public void openMyAccount() {
        if (view != null) {
            view.playAllButtonsSound();
            view.showMyAccount();
        }
    }

    @Override
    public void openDashBoard() {
        if (view != null) {
            view.playAllButtonsSound();
            final Initialize initialize = Initialize.get();
            if (initialize != null) {
                final User user = initialize.getUser();
                if (user != null) {
                    // Guests get the sign-in popup from the initialization data instead of the
                    // dashboard. With no Initialize or no user, nothing opens.
                    if (user.isGuest()) {
                        final InitializationData initializationData = initialize.getData();
                        if (initializationData != null) {
                            final LobbyPopup signInPopup = initializationData.getSignInPopup();
                            view.show(signInPopup);
                        }
                    } else {
                        view.showDashBoard();
                    }
                }
            }
        }
    }

    @Override
    public void openEntries() {
        if (view != null) {
            view.showMyEntries();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the notification subscription bound in onNewIntent.
        lifecycle.onNext(ActivityEvent.DESTROY);
    }
}
