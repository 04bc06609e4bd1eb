/*
 * Runs the sweeps scratch-card screen. Callers start it for a result with request code 201, and
 * can add a tutorial flag. On creation it needs the user from Initialize: if there is none it
 * restarts the app from the launch screen and finishes, otherwise it adds the main scratch-card
 * fragment to the container once. Claim-prize callbacks pick between a "way to go" dialog and an
 * email-entry dialog based on whether the user's email is non-empty. The email is sent on an IO
 * thread, and the view model's email state drives either the success dialog or a connection-error
 * alert.
 */
package net.zalvotix.androidresub.scratch_cards.sweeps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.annimon.stream.Optional;
import com.safedk.android.utils.Logger;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.claimingless.ClaimPrizeModule;
import net.zalvotix.androidresub.claimingless.ClaimPrizeUiCommander;
import net.zalvotix.androidresub.claimingless.ClaimPrizeViewModel;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.auth.AuthEndFragment;
import net.zalvotix.androidresub.lobby.my.account.EnterEmailDialogFragment;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.scratch_cards.IScratchCardListener;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.FragmentUtils;
import net.zalvotix.androidresub.util.RxLogger;

public class SweepScratchCardActivity extends RxBaseSlotsActivity implements IScratchCardListener,
        SweepConfirmationScratchCardFragment.AnimationListener,
        IValuesUpdater, AuthEndFragment.Callback, EnterEmailDialogFragment.Listener {
    /**
     * Intent extra key read by isTutorialMode; only navigateToNewScratchCardsWithTutorial sets it
     * to true.
     */
    private static final String TUTORIAL_MODE = "tutorial_mode";
    /**
     * Request code handed to startActivityForResult, so the caller's onActivityResult can
     * recognise results coming back from this screen.
     */
    private static final int SCRATCHCARD_REQUEST_CODE = 201;

    /**
     * Created in onCreate before the view model, which receives it through ClaimPrizeModule; every
     * dialog this activity shows for claiming goes through this commander.
     */
    private ClaimPrizeUiCommander claimPrizeUiCommander;
    private ClaimPrizeViewModel claimPrizeViewModel;

    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, SweepScratchCardActivity.class);

        return intent;
    }

    /**
     * Both navigate methods take an Activity rather than a plain Context because they start for a
     * result.
     */
    public static void navigateToNewScratchCards(final Activity context) {
        Intent intent = createIntent(context);
        startActivityForResultSafely(context, intent, SCRATCHCARD_REQUEST_CODE);
    }

    public static void navigateToNewScratchCardsWithTutorial(final Activity context) {
        Intent intent = createIntent(context);
        intent.putExtra(TUTORIAL_MODE, true);
        startActivityForResultSafely(context, intent, SCRATCHCARD_REQUEST_CODE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scratch_card);

        //claim prize mvvm ui commander
        claimPrizeUiCommander = new ClaimPrizeUiCommander();
        claimPrizeViewModel = ClaimPrizeModule.provideViewModel(this, claimPrizeUiCommander);
        // Bound to this activity's lifecycle. A result counts as success only when it reports
        // success and its Status model carries status code "SUCCESS". In any other case every
        // dialog is dismissed first, so the connection alert is the one left showing.
        claimPrizeViewModel.emailViewState().observe(this, result -> {
            if (result.isSuccess()) {
                // The model is cast to Status, so a result carrying another model type would throw
                // ClassCastException here.
                boolean equals = "SUCCESS".equals(((Status) result.getModel()).getStatusCode());
                if (equals && result.isSuccess()) {
                    claimPrizeUiCommander.showWayToGoDialog(getSupportFragmentManager());
                } else {
                    SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
                    showCantConnectToServerError();
                }
            } else {
                SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
                showCantConnectToServerError();
            }
        });

        // Yields null when Initialize.get() is null or when it holds no user.
        final User user = Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .orElse(null);

        // The main fragment cannot be built without a user, so the app restarts from the launch
        // screen with a fade and this activity finishes.
        if (user == null) {
            // relaunch the app
            Intent app = new Intent(this, LaunchActivity.class);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivitySafely(this, app);

            finish();
        } else {
            // After recreation the fragment manager restores the existing main fragment, so one is
            // added only when none with this tag exists; this avoids a second copy stacked in the
            // container.
            if (!FragmentUtils.isFragmentAvailable(getSupportFragmentManager(), SweepScratchCardMainFragment.TAG)) {
                boolean isTutorialMode = isTutorialMode();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, SweepScratchCardMainFragment.newInstance(user, isTutorialMode), SweepScratchCardMainFragment.TAG)
                        .commit();
            }
        }
    }

    /**
     * Returns false when there is no intent or when the extra is absent.
     */
    private boolean isTutorialMode() {
        boolean isTutorialMode = false;
        Intent intent = getIntent();
        if (intent != null) {
            isTutorialMode = intent.getBooleanExtra(TUTORIAL_MODE, false);
        }
        return isTutorialMode;
    }

    @Override
    public void clickOnScratchCard() {
        // Adds a new main fragment to the container with tutorial mode off, since the one-argument
        // newInstance stores false.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, SweepScratchCardMainFragment.newInstance(Initialize.get().getUser()), SweepScratchCardMainFragment.TAG)
                .commit();
    }

    @Override
    public void openClaimPrize() {
        // Clears the application's user holder before a dialog is chosen.
        ZalvoTixApplication.APP.provideUserHolder().set(null);

        Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getEmail)
                .map(email -> !TextUtils.isEmpty(email))
                .ifPresentOrElse(isEmailValid -> {
                        if (isEmailValid) {
                            showWayToGoDialog();
                        } else {
                            showEnterEmailDialog();
                        }
                    },
                    () -> {
                        showEnterEmailDialog();
                    });
    }

    @Override
    public View getDestinationView(int type) {
        // Returns the container for every type.
        return findViewById(R.id.container);
    }

    @Override
    public void updateEntriesValue() {
    }

    @Override
    public void updateScratchCardValue(int scratchCards) {
    }

    @Override
    public void updateTokensValue() {
    }

    @Override
    public void showClaimPrizeDialog() {

        // Unlike openClaimPrize, nothing is shown when Initialize, the user or the email is null;
        // only a present email chooses between the two dialogs.
        Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getEmail)
                .map(email -> !TextUtils.isEmpty(email))
                .ifPresent(isEmailValid -> {
                    if (isEmailValid) {
                        showWayToGoDialog();
                    } else {
                        showEnterEmailDialog();
                    }
                });
    }

    @Override
    public void showGetCoinsDialog(boolean shouldDoUpdatedValues) {
        claimPrizeUiCommander.showWayToGoDialog(getSupportFragmentManager());
    }

    @Override
    public void onCoinBound(int finishCoinsAnimationCount) {

    }

    public void showWayToGoDialog() {
        claimPrizeUiCommander.showWayToGoDialog(getSupportFragmentManager());
    }

    public void showEnterEmailDialog() {
        claimPrizeUiCommander.showEnterEmailDialog(getSupportFragmentManager());
    }

    @Override
    public void onGreatClicked() {
        // Leaves the confirmation through the normal back handling of the activity.
        onBackPressed();
    }

    /**
     * Skipped once the fragment manager has saved its state, because showing a DialogFragment then
     * commits a transaction and throws IllegalStateException.
     */
    void showCantConnectToServerError() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && !fm.isStateSaved()) {
            AlertDialogFragment
                    .newInstance(R.string.title_dialog_cant_connect,
                            R.string.dialog_message_cant_connect)
                    .show(fm, "ALERT");
        }
    }

    @Override
    public void sendEmail(final String email, boolean updateUuid) {
        // A null or empty email sends nothing.
        if (TextUtils.isEmpty(email)) {
            return;
        }

        final Api api = InstrumentedUtil.getApi(this);

        // The blocking API call runs on an IO thread. The subscription is disposed on DESTROY, so
        // a late response does not reach a destroyed activity. Errors go to RxLogger, and a
        // completed send does nothing here.
        Completable.fromCallable(() -> api.sendEmail(email))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(() -> {
                }, RxLogger.<Throwable>throwable());
    }

    /**
     * Logs the call, returns without starting anything for a null intent, and otherwise starts the
     * activity for the given request code.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same null guard for plain startActivity; onCreate uses it to relaunch the app.
     */
    public static void startActivitySafely(SweepScratchCardActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/scratch_cards/sweeps/SweepScratchCardActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
