/*
 * Runs the launch screen's initialization request and turns its result into one outcome: open the
 * lobby, ask for verification, or show an error, bad-version, device-limit or user-limit screen. A
 * result can arrive while no view is attached. So each outcome either shows at once and records a
 * *_SHOWN state, or stores a pending state that attach later replays and advances. Initialization
 * starts when the notification controller's new-intent stream completes or fails, after a
 * successful Facebook result, and when attach finds a pending lobby with no cached user. Progress
 * callbacks can swap in a random loading text once per threshold.
 */
package net.zalvotix.androidresub.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.zalvotix.androidresub.ProgressUseCase;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class LaunchPresenter extends LaunchContract.Presenter
    implements UseCase.Listener<Initialize>, ProgressUseCase.Listener<Initialize> {

  private static final String LOG_TAG = "LaunchPresenter";

  /**
   * State codes mostly come in pairs: a pending code that attach replays, and a *_SHOWN code that
   * attach ignores. OPEN_LOBBY has no shown pair and goes back to INIT once handled.
   */
  private static final int ERROR_SHOWN = 2;
  private static final int ERROR = 1;
  private static final int BAD_VERSION = 3;
  private static final int BAD_VERSION_SHOWN = 4;
  private static final int UNVERIFIED = 5;
  private static final int UNVERIFIED_SHOWN = 6;
  private static final int OPEN_LOBBY = 7;
  private static final int OVER_DEVICE_LIMIT = 8;
  private static final int OVER_DEVICE_LIMIT_SHOWN = 9;
  private static final int OVER_USER_LIMIT = 10;
  private static final int OVER_USER_LIMIT_SHOWN = 11;
  private static final String SUCCESS_STATUS = "SUCCESS";
  private static final String FAILURE_STATUS = "FAILURE";
  private static final String OVER_LIMIT_USERS_ERROR_CODE = "OVER_LIMIT_USERS";
  private static final String OVER_LIMIT_DEVICES_ERROR_CODE = "OVER_LIMIT_DEVICES";
  private final Init init;
  private final AnalyticsProvider analyticsProvider;
  private final LogOutTask logOut;
  /**
   * Percent thresholds that pick a random loading text, used up front first; each one fires at
   * most once per presenter.
   */
  private final List<Integer> textBorders = new ArrayList<>();
  private LaunchContract.View view;
  // Pending or shown screen state, replayed when a view attaches.
  private int state = 0;
  private final static int INIT = 0;
  /**
   * Emits DESTROY from onDestroy, which ends the notification subscription built in the
   * constructor.
   */
  private final PublishSubject<ActivityEvent> lifecycle = PublishSubject.create();

  LaunchPresenter(
      Api apiService,
      Context context,
      DataSource dataSource,
      AnalyticsProvider analyticsProvider,
      LogOutTask logOut,
      RewardConfirmationAssistant rewardConfirmationAssistant,
      SetAccountTask setAccountTask,
      CognitoAuthTask cognitoAuthTask,
      NotificationController notificationController
  ) {
    super(dataSource, rewardConfirmationAssistant, setAccountTask, cognitoAuthTask);
    // Thresholds of 15, 40 and 80 percent, matched against percent × 100 in onProgress.
    textBorders.addAll(Arrays.asList(15, 40, 80));
    this.analyticsProvider = analyticsProvider;
    this.logOut = logOut;
    // Glide is bound to the application context, so its requests follow the app's lifetime rather
    // than this screen's.
    final Context appContext = context.getApplicationContext();
    this.init = new Init(apiService, Glide.with(appContext));
    // Both completion and error of the new-intent stream run initialization with this presenter as
    // listener; only the log line differs. The original context, not appContext, goes to
    // init.with.
    notificationController
        .onNewIntent()
        .compose(RxLifecycle.bindUntilEvent(lifecycle, ActivityEvent.DESTROY))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
          Log.d(LOG_TAG, "intent processed successful ");
          init.with(context).execute(this);
        }, e -> {
          Log.e(LOG_TAG, "intent processed, app without promo ");
          init.with(context).execute(this);
        });
  }

  @Override
  public void attach(final LaunchContract.View view) {
    this.view = view;
    super.attach(view);
    // Replays a pending outcome on the new view. Shown states fall to default, so nothing is shown
    // twice.
    switch (this.state) {
      case ERROR: {
        view.showError();
        this.state = ERROR_SHOWN;
        break;
      }
      case BAD_VERSION: {
        view.showBadVersion();
        this.state = BAD_VERSION_SHOWN;
        break;
      }
      case UNVERIFIED: {
        view.showUnverified();
        this.state = UNVERIFIED_SHOWN;
        break;
      }
      // A pending lobby opens only if the cached Initialize still has a user; otherwise
      // initialization runs again. Either way the state returns to INIT.
      case OPEN_LOBBY: {
        Initialize initialize = Initialize.get();
        if (initialize != null && initialize.getUser() != null) {
          view.openLobby();
        } else {
          this.init.execute(this);
        }
        this.state = INIT;
        break;
      }
      case OVER_DEVICE_LIMIT: {
        this.state = OVER_DEVICE_LIMIT_SHOWN;
        view.showOverDeviceLimit();
        break;
      }
      case OVER_USER_LIMIT: {
        this.state = OVER_USER_LIMIT_SHOWN;
        view.showOverUserLimit();
        break;
      }
      default: {
        break;
      }
    }
  }

  @Override
  public void detach() {
    this.view = null;
    super.detach();
  }

  /**
   * Stops the init and logout tasks. The notification subscription is ended separately by
   * onDestroy.
   */
  @Override
  public void dispose() {
    init.dispose();
    logOut.dispose();
  }

  @Override
  public void logOut() {
    if (this.view != null) {
      this.view.hideUnverified();
    }
    this.logOut.execute((model, throwable) -> {
      if (model != null && model.getStatus().getStatusCode().equals(SUCCESS_STATUS) && model
          .getUser() != null) {
        final User user = model.getUser();
        if (user != null) {
          DataModule.provideRepo().userId(user.getUserid());
        }
        processUser(model.getUser());
      } else {
        processError();
      }
    });
  }

  @Override
  public void signIn() {
    if (this.view != null) {
      this.view.hideUnverified();
    }
  }

  /**
   * Sets the analytics user id, and the email only when it is non-empty. Then it opens the lobby,
   * or records OPEN_LOBBY for the next attach.
   */
  private void processUser(final User user) {
    String userid = user.getUserid();
    this.analyticsProvider.setUserId(userid);
    final String email = user.getEmail();
    if (!TextUtils.isEmpty(email)) {
      this.analyticsProvider.setUserEmail(email);
    }
    LaunchContract.View view = this.view;
    if (view != null) {
      view.openLobby();
    } else {
      this.state = OPEN_LOBBY;
    }
  }

  /**
   * Applies the Android analytics flag when both data and client settings are present.
   * initialize.getUser() must be non-null here. The user state "UNVERIFIED" shows the prompt; any
   * other state, including null, proceeds to the lobby.
   */
  private void processResult(final Initialize initialize) {
    InitializationData InitializationData = initialize.getData();
    if (InitializationData != null) {
      ClientSettings clientSettings = InitializationData.getClientSettings();
      if (clientSettings != null) {
        boolean analyticsEnabled = clientSettings.getAnalyticsEnabledAndroid();
        this.analyticsProvider.set(analyticsEnabled);
      }
    }
    final User user = initialize.getUser();
    final String userState = user.getState();
    if ("UNVERIFIED".equals(userState)) {
      LaunchContract.View view = this.view;
      if (view != null) {
        view.showUnverified();
        this.state = UNVERIFIED_SHOWN;
      } else {
        this.state = UNVERIFIED;
      }
    } else {
      this.processUser(user);
    }
  }

  /**
   * SUCCESS goes to processResult. FAILURE with "BADVERSION" shows the bad-version screen. Any
   * other FAILURE code, or any other status code, shows the generic error.
   */
  private void process(final Initialize initialize) {
    final Status status = initialize.getStatus();
    final String statusCode = status.getStatusCode();
    if (SUCCESS_STATUS.equals(statusCode)) {
      this.processResult(initialize);
    } else if (FAILURE_STATUS.equals(statusCode)) {
      final String errorCode = status.getErrorCode();
      switch (errorCode) {
        case "BADVERSION":
          if (this.view != null) {
            this.view.showBadVersion();
            this.state = BAD_VERSION_SHOWN;
          } else {
            this.state = BAD_VERSION;
          }
          break;
        default:
          processError();
          break;
      }
    } else {
      processError();
    }
  }

  private void processError() {
    LaunchContract.View view = this.view;
    if (view != null) {
      view.showError();
      this.state = ERROR_SHOWN;
    } else {
      this.state = ERROR;
    }
  }

  private void showOverDeviceLimit() {
    LaunchContract.View view = this.view;
    if (view != null) {
      this.state = OVER_DEVICE_LIMIT_SHOWN;
      view.showOverDeviceLimit();
    } else {
      this.state = OVER_DEVICE_LIMIT;
    }
  }

  private void showOverUserLimit() {
    LaunchContract.View view = this.view;
    if (view != null) {
      this.state = OVER_USER_LIMIT_SHOWN;
      view.showOverUserLimit();
    } else {
      this.state = OVER_USER_LIMIT;
    }
  }

  /**
   * Handles the Facebook sign-in reply. SUCCESS clears the state and reruns initialization.
   * FAILURE maps the device and user limit codes to their screens. Any other code, or a null
   * result, shows the error.
   */
  public void process(Facebook result) {
    if (result != null) {
      Status status = result.getStatus();
      String statusCode = status.getStatusCode();
      switch (statusCode) {
        case SUCCESS_STATUS: {
          this.state = INIT;
          this.init.execute(this);
          break;
        }
        case FAILURE_STATUS: {
          String errorCode = status.getErrorCode();
          switch (errorCode) {
            case OVER_LIMIT_DEVICES_ERROR_CODE: {
              this.showOverDeviceLimit();
              break;
            }
            case OVER_LIMIT_USERS_ERROR_CODE: {
              this.showOverUserLimit();
              break;
            }
            default: {
              this.processError();
              break;
            }
          }
          break;
        }
        default: {
          this.processError();
          break;
        }
      }
    } else {
      this.processError();
    }
  }

  @Override
  public void onProgress(float percent) {
    final User user = Initialize.userSubject.getValue();
    if (user != null) {
      final List<String> randomTextLoading = user.getRandomTextLoading();
      final float v = percent * 100.0f;
      if (!textBorders.isEmpty()
          && v >= textBorders.get(0)
          && randomTextLoading != null
          && randomTextLoading.size() > 0) {
        textBorders.remove(0);
        final Random random = new Random();
        final int where = random.nextInt(randomTextLoading.size());
        LaunchContract.View view = this.view;
        if (view != null) {
          view.showProgressText(percent, randomTextLoading.get(where));
        }
      } else {
        LaunchContract.View view = this.view;
        if (view != null) {
          view.showProgress(percent);
        }
      }
    }
  }

  @Override
  public void onResult(Initialize result, Throwable throwable) {
    if (result != null) {
      process(result);
    } else {
      processError();
    }
  }

  @Override
  public void onDestroy() {
    this.lifecycle.onNext(ActivityEvent.DESTROY);
  }
}
