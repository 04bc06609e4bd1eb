/*
 * Drives the account screen by mapping the stored user to an auth state, routing each screen
 * action (email, PayPal, log out, avatar, name) to its network task, and pushing results to a view
 * that can attach and detach at any time. Every callback checks `view` for null because a request
 * can finish after `detach`. Results that arrive while detached are parked in `state` or
 * `payPalSetPending`, and the next `attach` replays them and then resets to the init state. All
 * tasks are built in the constructor and released together by `dispose`.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import net.zalvotix.androidresub.GetAvatarsTask;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.UpdateNameTask;
import net.zalvotix.androidresub.UpdatePaypalTask;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.state.EmailSent;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountInitState;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountLogOutState;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountLoggedOut;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountState;
import net.zalvotix.androidresub.lobby.my.account.state.RemoveEmail;
import net.zalvotix.androidresub.lobby.my.account.state.SendEmailState;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.tasks.LogOutTask;

public class MyAccountPresenter implements MyAccountContract.Presenter<MyAccountContract.View> {

    /**
     * Null between `detach` and the next `attach`; each public action returns early, and each
     * callback skips view updates, while it is null.
     */
    private MyAccountContract.View view;
    /**
     * Outcome of the last request. Only `EmailSent` and `MyAccountLoggedOut` carry data that
     * `attach` replays; the other kinds only mark a request in flight.
     */
    private MyAccountState state = new MyAccountInitState();
    /**
     * Set when a PayPal update succeeds while no view is attached; cleared by `attach` after it
     * shows the confirmation.
     */
    private boolean payPalSetPending;

    private final GetMyAccountAssetsTask getMyAccountAssetsTask;
    private final SendEmailTask sendEmailTask;
    private final RemoveEmailTask removeEmailTask;
    private final LogOutTask logOutTask;
    private final GetAvatarsTask getAvatarsTask;
    private final SetAvatarTask setAvatarTask;
    private final UpdatePaypalTask updatePaypalTask;
    private final UpdateNameTask updateNameTask;
    private final DataInterface dataInterface;

    /**
     * The log-out task is injected while the rest are built from `api`, yet `dispose` releases the
     * injected one as well.
     */
    MyAccountPresenter(DataInterface dataInterface, Api api, LogOutTask logOutTask) {
        this.dataInterface = dataInterface;
        getMyAccountAssetsTask = new GetMyAccountAssetsTask(api);
        sendEmailTask = new SendEmailTask(api);
        removeEmailTask = new RemoveEmailTask(api);
        this.logOutTask = logOutTask;
        getAvatarsTask = new GetAvatarsTask(api);
        //Prefetch it already here
        getAvatarsTask.execute(new UseCase.Listener<String[]>() {
            @Override
            public void onResult(String[] avatars, Throwable e) {

            }
        });
        setAvatarTask = new SetAvatarTask(api);
        updatePaypalTask = new UpdatePaypalTask(api);
        updateNameTask = new UpdateNameTask(api);
    }

    @NonNull
    private AuthState getState() {
        AuthState authState = AuthState.GUEST;
        Initialize initialize = Initialize.get();
        //todo move to viewModel
        if (initialize != null &&
            initialize.getUser() != null &&
            !initialize.getUser().isGuest()) {
            if (!TextUtils.isEmpty(initialize.getUser().getFacebookName())) {
                authState = AuthState.FACEBOOK;
            } else {
                authState = AuthState.MOBILE;
            }
        }
        return authState;
    }

    @Override
    public void attach(MyAccountContract.View view) {
        this.view = view;
        //todo move to viewModel
        AuthState authState = getState();
        view.setAuth(authState);
        view.setEmail(authState);
        if (state instanceof MyAccountInitState) {
            view.setProgressIndicator(false);
        } else if (state instanceof EmailSent) {
            view.setProgressIndicator(false);
            view.showEmailSent(((EmailSent) state).getEmail());
            // Reset so the confirmation is shown only once and not again on a later attach.
            state = new MyAccountInitState();

        } else if (state instanceof MyAccountLoggedOut) {
            view.setProgressIndicator(false);
            view.setUser(((MyAccountLoggedOut) state).getUser());
            state = new MyAccountInitState();
        }
        // Checked separately from `state` because the detached PayPal path sets the init state and
        // this flag together, so both blocks run on the same attach.
        if (payPalSetPending) {
            payPalSetPending = false;
            view.setProgressIndicator(false);
            view.showPayPalSet();
        }
    }

    @Override
    public void detach() {
        // Only drops the view reference; requests keep running, and their callbacks fall back to
        // parking results.
        view = null;
    }

    @Override
    public void dispose() {
        // Releases all eight tasks, including the injected log-out task.
        getAvatarsTask.dispose();
        getMyAccountAssetsTask.dispose();
        sendEmailTask.dispose();
        removeEmailTask.dispose();
        logOutTask.dispose();
        setAvatarTask.dispose();
        updatePaypalTask.dispose();
        updateNameTask.dispose();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void completeProfile(boolean isPayPal) {
        switch (getState()) {
            case FACEBOOK:
            case MOBILE:
                if (isPayPal) {
                    if (dataInterface.isPayPalSet()) {
                        dataInterface.setPayPalIsSet(false);
                        view.showPayPalNotSet();
                    } else if (view != null) {
                        view.showEnterEmail(isPayPal);
                    }
                } else {
                    if (InitializeUtil.hasUserEmail()) {
                        String email = InitializeUtil.getEmail();
                        if (view != null) {
                            view.showRemoveEmail(email);
                        }
                    } else if (view != null) {
                        view.showEnterEmail(isPayPal);
                    }
                }
                return;
        }
    }

    @Override
    public void sendEmail(@NonNull final String email, boolean isPayPal) {
        if (view == null) {
            return;
        }
        view.hideEnterEmail();
        state = new SendEmailState(email);
        view.setProgressIndicator(true);
        if (isPayPal) {
            updatePaypalTask.withEmail(email).execute(new UseCase.Listener<Status>() {
                @Override
                public void onResult(Status updatePayPalResponseModel, Throwable throwable) {
                    if (throwable == null) {
                        if (updatePayPalResponseModel != null &&
                            "SUCCESS".equalsIgnoreCase(updatePayPalResponseModel.getStatusCode())) {
                            // Stored before the view check, so the flag is kept even when the user
                            // has left the screen.
                            dataInterface.setPayPalIsSet(true);
                            if (view != null) {
                                view.setProgressIndicator(false);
                                view.showPayPalSet();
                            } else {
                                //User left screen, keep it to show when he comes back.
                                state = new MyAccountInitState();
                                payPalSetPending = true;
                            }
                        } else if (view != null) {
                            view.setProgressIndicator(false);
                        }
                    } else if (view != null) {
                        view.setProgressIndicator(false);
                    }
                }
            });

        } else {
            sendEmailTask.with(email).execute(new UseCase.Listener<Status>() {
                @Override
                public void onResult(Status sendEmailResponseModel, Throwable throwable) {
                    if (throwable == null) {
                        if (sendEmailResponseModel != null &&
                            "SUCCESS".equalsIgnoreCase(sendEmailResponseModel.getStatusCode())) {
                            if (view != null) {
                                view.setProgressIndicator(false);
                                view.showEmailSent(email);
                            } else {
                                //User left screen, keep it to show when he comes back.
                                state = new EmailSent(email);
                            }
                        } else if (view != null) {
                            view.setProgressIndicator(false);
                        }
                    } else if (view != null) {
                        view.setProgressIndicator(false);
                    }
                }
            });
        }
    }

    @Override
    public void removeEmail(@NonNull String email) {
        if (view == null) {
            return;
        }
        view.hideRemoveEmail();
        state = new RemoveEmail();
        view.setProgressIndicator(true);
        removeEmailTask.with(email).execute(new UseCase.Listener<RemoveEmailResponseModel>() {
            @Override
            public void onResult(RemoveEmailResponseModel model, Throwable throwable) {
                if (view != null) {
                    view.setProgressIndicator(false);
                }
                state = new MyAccountInitState();
                if (throwable == null &&
                    model != null &&
                    "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                    if (view != null) {
                        AuthState authState = getState();
                        view.setEmail(authState);
                    }
                }
            }
        });
    }

    @Override
    public void logIn() {
        if (view == null) {
            return;
        }
        if (Initialize.isUserGuest()) {
            view.openAuthScreen();
        } else {
            view.showLogOut();
        }
    }

    @Override
    public void logOut() {
        if (view == null) {
            return;
        }
        view.hideLogOut();
        state = new MyAccountLogOutState();
        view.setProgressIndicator(true);

        logOutTask.execute((model, throwable) -> {
            if (throwable != null ||
                model == null ||
                !"SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                state = new MyAccountInitState();
                if (view != null) {
                    view.setProgressIndicator(false);
                }
                return;
            }
            //Remove with callback
            GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                response -> {
                    LoginManager.getInstance().logOut();
                    // The user returned by the log-out call is shown at once, or parked in
                    // `MyAccountLoggedOut` for the next attach.
                    User user = model.getUser();
                    if (view != null) {
                        AuthState authState = getState();
                        view.setAuth(authState);
                        view.setEmail(authState);
                        view.setUser(user);
                        state = new MyAccountInitState();
                    } else {
                        state = new MyAccountLoggedOut(user);
                    }
                    if (view != null) {
                        view.setProgressIndicator(false);
                    }
                }
            );
            graphRequest.executeAsync();
        });
    }

    @Override
    public void chooseAvatar() {
        if (view == null) {
            return;
        }
        //TODO GUEST
        if (InitializeUtil.isUserMobileAuthorized()) {
            view.openAvatarChooser();
        }
    }

    @Override
    public void setAvatarSelected(final String avatar) {
        if (view == null) {
            return;
        }
        view.hideAvatarChooser();
        // A single task instance is reused; `with` overwrites its avatar field before each new
        // execution.
        setAvatarTask.dispose();
        setAvatarTask.with(avatar).execute((model, throwable) -> {
            if (throwable == null &&
                model != null &&
                "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode()) &&
                view != null) {
                // The stored user was already updated inside `SetAvatarTask.request`, so only the
                // view needs the new avatar here.
                view.setAvatar(avatar);
            }
        });
    }

    @Override
    public void openNotificationSettings() {
        if (view != null) {
            view.openNotificationSettings();
        }
    }

    @Override
    public void updateName() {
        if (view == null) {
            return;
        }
        if (InitializeUtil.isUserMobileAuthorized()) {
            view.showUpdateName();
        }
    }

    @Override
    public void updateName(@NonNull String name) {
        // Unlike the other actions, this one has no view check before executing, and it does not
        // read the throwable. On success it stores the returned user, then shows that user's
        // username.
        updateNameTask.with(name).execute((model, throwable) -> {
            if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                User user = model.getUser();
                InitializeUtil.updateUser(model.getUser());
                if (view != null) {
                    view.setName(user.getUsername());
                }
            }
        });

    }

    @Override
    public void connectWithFacebook(boolean paramsOn, boolean isFromSubscriptions) {
        if (view == null) {
            return;
        }
        view.hideAuth();
        view.openFacebookConnect(paramsOn, isFromSubscriptions);
    }

    @Override
    public void connectWithMobile(boolean paramsOn, boolean isFromSubscriptions) {
        if (view == null) {
            return;
        }
        view.hideAuth();
        view.openMobileConnect(paramsOn, isFromSubscriptions);
    }
}
