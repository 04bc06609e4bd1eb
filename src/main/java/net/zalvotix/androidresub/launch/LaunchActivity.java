/*
 * Acts as the launch presenter's view: the presenter reports initialization progress through
 * showProgress and showProgressText and picks a route by calling one of the show or open methods,
 * while this activity forwards the unverified screen's buttons and the over-limit dialog's OK back
 * to it. The presenter is built once in initPresenter from the app-wide preferences, the API and
 * the shared reward, analytics and notification helpers. The presenter is detached on every pause,
 * disposed at stop only when the activity is finishing, and told when the activity is destroyed.
 * The over-limit dialog is found again by its fragment tag, so showing and hiding it must use the
 * same tag.
 */
package net.zalvotix.androidresub.launch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.black.BlackSubRouterActivity;
import net.zalvotix.androidresub.cache.InstallState;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.notification.local.Alarm;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.widget.Alerts;

/**
 * The launcher. It shows the initialization progress with the loading texts, then routes: the
 * lobby (through the sub-router, which also reads the referrer), the unverified screen, the
 * update-required or connection error dialogs, or the over-limit dialog.
 */
public class LaunchActivity extends SlotsActivity<LaunchContract.Presenter>
        implements LaunchContract.View, OverLimitDialogFragment.Listener {

    /**
     * Also sent as the screen name in logPageView.
     */
    private static final String TAG = "LaunchActivity";
    /**
     * The fragment tag that lets hideOverLimitDialog find the dialog that showOverLimit added.
     */
    private static final String OVER_LIMIT_TAG = "OVER_LIMIT";

    /**
     * These three views are looked up in onCreate and toggled between the progress state and the
     * unverified state.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private View unverifiedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        progressBar = findViewById(R.id.launch_progress);
        progressText = findViewById(R.id.launch_progress_text);
        unverifiedView = findViewById(R.id.launch_unverified);
        // The unverified screen's two buttons only call the presenter, which decides what happens
        // next.
        findViewById(R.id.launch_log_out).setOnClickListener(v -> presenter.logOut());
        // Sign-in makes two presenter calls in a fixed order: signIn first, then the mobile
        // log-in.
        findViewById(R.id.launch_sign_in).setOnClickListener(v -> {
            presenter.signIn();
            presenter.logInWithMobile(false, false);
        });
    }

    @Override
    protected LaunchContract.Presenter initPresenter() {
        final SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        final LocalDataSource localDataSource = new LocalDataSource(prefs);
        final Api api = InstrumentedUtil.getApi(this);
        final RewardConfirmationAssistant rewardConfirmationAssistant =
                RewardConfirmationAssistant.getInstance(api, FirebaseWrapper.get(this));
        // The controller gets the intent that started this activity, so it sees the notification
        // data the launch came with.
        final NotificationController notificationController =
                NotificationController.create(this, localDataSource, getIntent());
        return new LaunchPresenter(api, this, localDataSource, AnalyticsProvider.get(this),
                new LogOutTask(this), rewardConfirmationAssistant, setAccountTask, cognitoAuthTask,
                notificationController);
    }

    @Override
    public void logPageView() {
        // The cast requires the running application to be a ZalvoTixApplication; any other
        // application class would throw ClassCastException here.
        Tracker tracker = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        presenter.detach();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Disposal waits until the activity is really finishing, so a stop caused by going to the
        // background or by a configuration change leaves the presenter's work running.
        if (isFinishing()) {
            presenter.dispose();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showProgress(float progress) {
        // The fraction is scaled to the bar's maximum and truncated: with a maximum of 100, 0.42
        // gives 42 and 0.999 gives 99.
        progressBar.setProgress((int) (progress * progressBar.getMax()));
    }

    @Override
    public void showProgressText(float progress, String text) {
        showProgress(progress);
        progressText.setText(text);
    }

    @Override
    public void showError() {
        Alerts.showConnectionError(this);
    }

    @Override
    public void showBadVersion() {
        Alerts.showBadVersionError(this);
    }

    @Override
    public void showUnverified() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        unverifiedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUnverified() {
        unverifiedView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Signed in from the unverified screen: the lobby opens for the signed-in player.
     */
    @Override
    public void showUser(User user) {
        openLobby();
    }

    /**
     * Reminders are planned from the fresh user's timers; a first install gets the first-run set.
     * The launch intent (deep link, action, extras) goes on to the sub-router.
     */
    @Override
    public void openLobby() {
        // The install state may be missing from the cache, and a missing state counts as not
        // installed.
        final InstallState installState = ZalvoTixApplication.APP.cache().get(InstallState.class);
        Alarm.newInstance(this).setAlarms(this, installState != null && installState.isInstalled());
        // A copy of the launch intent keeps its data, action and extras; only the target class
        // changes.
        final Intent intent = new Intent(getIntent());
        intent.setClass(this, BlackSubRouterActivity.class);
        startActivity(intent);
        // Finishing removes the launch screen from the back stack once the sub-router starts.
        finish();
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
        FragmentManager fm = getSupportFragmentManager();
        // Committing after the state is saved would throw IllegalStateException, so in that case
        // the dialog is skipped and is not shown later.
        if (fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction()
                .add(OverLimitDialogFragment.newInstance(R.string.oops, message, R.string.ok), OVER_LIMIT_TAG)
                .commit();
    }

    @Override
    public void onOkClick() {
        // OK goes to the presenter, which decides whether to call hideOverLimitDialog back on this
        // view.
        presenter.hideOverLimitDialog();
    }

    @Override
    public void hideOverLimitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag(OVER_LIMIT_TAG);
        // Nothing is removed when the dialog is absent or the state is already saved.
        if (dialog != null && !fm.isStateSaved()) {
            fm.beginTransaction().remove(dialog).commit();
        }
    }
}
