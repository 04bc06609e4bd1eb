/*
 * Pre-fills a phone and password form from its arguments and sends a password reset through
 * ResetMobileAccountTask, building on the flow inherited from AccountPasswordInputFragment.
 * processAction sends the request, and processVerified handles success. On success,
 * processVerified may recreate the MY_ACCOUNT dialog and then shows a confirmation alert targeted
 * at this fragment. onActivityResult uses the two boolean flags from newInstance to pick the next
 * screen. The task is created in onAttach and disposed on every pause, and also on Back while a
 * progress dialog is showing.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.base.MyAccountBaseDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.AccountPasswordInputFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResetMobileAccountTask;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;

/**
 * Fragment for reset password.
 */
public class ResetPasswordFragment extends AccountPasswordInputFragment {

    /**
     * String argument keys, paired with the reads in onViewCreated. The two boolean flags use
     * inline literal keys instead, which newInstance, processVerified and onActivityResult must
     * all spell the same way.
     */
    private static final String PROGRESS_DIALOG_FRAGMENT_TAG = "PROGRESS_DIALOG_FRAGMENT";
    private static final String COUNTRY_CODE_PARAM = "COUNTRY_CODE";
    private static final String AREA_CODE_PARAM = "AREA_CODE";
    private static final String PHONE_NUMBER_PARAM = "PHONE_NUMBER";
    private static final String PASSWORD_PARAM = "PASSWORD_PARAM";
    private static final String YOU_HAVE_JOINED_TAG = "YOU_HAVE_JOINED";
    /**
     * Request code given to the success dialog through setTargetFragment. onActivityResult acts
     * only on results that carry it.
     */
    private static final int GOOD_ALERT_DIALOG_REQUEST_CODE = 21;

    /**
     * withParams is stored as extra_param and withSubsParams as extra_subs_param. For example,
     * withParams=false makes processVerified replace the MY_ACCOUNT dialog. withSubsParams=true
     * later sets OPEN_SUBS_POPUP before opening the mobile-auth-complete screen.
     */
    public static ResetPasswordFragment newInstance(
            @NonNull final String countryCode,
            @NonNull final String areaCode,
            @NonNull final String phoneNumberStr,
            @NonNull final String password,
            final boolean withParams,
            final boolean withSubsParams
    ) {
        Bundle args = new Bundle();
        args.putString(COUNTRY_CODE_PARAM, countryCode);
        args.putString(AREA_CODE_PARAM, areaCode);
        args.putString(PHONE_NUMBER_PARAM, phoneNumberStr);
        args.putString(PASSWORD_PARAM, password);
        args.putBoolean("extra_param", withParams);
        args.putBoolean("extra_subs_param", withSubsParams);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private String countryCodeStr;
    @Nullable
    private String areaCodeStr;
    @Nullable
    private String phoneNumberStr;
    @Nullable
    private String passwordStr;

    @Nullable
    private ResetMobileAccountTask resetMobileAccountTask;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new task is built on each attach from the context's Api. processAction, onPause and
        // the Back handling all rely on onAttach having run first.
        resetMobileAccountTask = new ResetMobileAccountTask(InstrumentedUtil.getApi(context));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @SuppressWarnings("unused")
    private boolean processKeyEvent(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Consumes Back only while a progress dialog exists. In that case it dismisses the dialog,
        // turns the indicator off and disposes the running reset task. Otherwise it returns false,
        // so Back proceeds as usual.
        boolean hasProgress = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hideIfHasProgress()) {
                hasProgress = true;
                setProgressIndicator(false);
                resetMobileAccountTask.dispose();
            }
        }
        return hasProgress;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        // The root view must hold focus to receive key events; without it the Back handling below
        // never runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this::processKeyEvent);

        // Assumes the arguments bundle exists, which holds when the fragment was made through
        // newInstance.
        Bundle arguments = getArguments();
        areaCodeStr = arguments.getString(AREA_CODE_PARAM);
        countryCodeStr = arguments.getString(COUNTRY_CODE_PARAM);
        phoneNumberStr = arguments.getString(PHONE_NUMBER_PARAM);
        passwordStr = arguments.getString(PASSWORD_PARAM);
        // These inherited fields are all assigned and pre-filled before super.onViewCreated is
        // called at the end. Any setup in the base class therefore sees the views with their text
        // already in place.
        lengthChecker = view.findViewById(R.id.passwordLengthChecker);
        letterChecker = view.findViewById(R.id.passwordLetterChecker);
        digitChecker = view.findViewById(R.id.passwordDigitChecker);
        phoneChecker = view.findViewById(R.id.phoneNumberChecker);
        passwordChecker = view.findViewById(R.id.passwordChecker);
        editText = view.findViewById(R.id.passInput);
        editText.setText(passwordStr);
        countryCode = view.findViewById(R.id.countryCodeInput);
        countryCode.setText(countryCodeStr);
        areaCode = view.findViewById(R.id.areaCodeInput);
        areaCode.setText(areaCodeStr);
        phoneNumber = view.findViewById(R.id.phoneNumberInput);
        phoneNumber.setText(phoneNumberStr);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void processVerified() {
        // When the arguments exist and extra_param is false, any existing MY_ACCOUNT dialog is
        // dismissed and a fresh one is shown under the same tag. If the arguments are null, this
        // step is skipped.
        FragmentManager fragmentManager = getParentFragmentManager();
        Bundle arguments = getArguments();

        if (arguments != null && !arguments.getBoolean("extra_param")) {
            DialogFragment myAccountFragment = (DialogFragment) fragmentManager
                    .findFragmentByTag("MY_ACCOUNT");
            if (myAccountFragment != null) {
                myAccountFragment.dismiss();
            }
            MyAccountBaseDialogFragment.newInstance()
                    .show(fragmentManager, "MY_ACCOUNT");
        }
        // The success dialog is looked up by tag first, so a repeated call does not stack a second
        // copy. It targets this fragment with code 21, so its result reaches onActivityResult.
        AlertDialogFragment goodDialog = (AlertDialogFragment) fragmentManager
                .findFragmentByTag(YOU_HAVE_JOINED_TAG);
        if (goodDialog == null) {
            goodDialog = AlertDialogFragment.newInstance(
                    R.string.good,
                    R.string.your_password_was_successfully_reset,
                    R.string.back_to_the_game
            );
            goodDialog.setTargetFragment(this, GOOD_ALERT_DIALOG_REQUEST_CODE);
            goodDialog.show(fragmentManager, YOU_HAVE_JOINED_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the success dialog is handled. When arguments exist,
        // extra_subs_param takes precedence: it stores OPEN_SUBS_POPUP=true and then opens the
        // mobile-auth-complete screen. extra_param alone opens that screen without storing the
        // flag, and if both flags are false nothing happens. openMyProfile runs only when the
        // arguments are null.
        if (requestCode == GOOD_ALERT_DIALOG_REQUEST_CODE && Activity.RESULT_OK == resultCode) {
            if (getArguments() != null) {
                if (getArguments().getBoolean("extra_subs_param", false)) {
                    ZalvoTixApplication.APP.getAppPreferences().edit()
                            .putBoolean("OPEN_SUBS_POPUP", true).apply();
                    openOnMobileAuthComplete();
                } else if (getArguments().getBoolean("extra_param", false)) {
                    openOnMobileAuthComplete();
                }
            } else {
                openMyProfile();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the foreground, clears any progress dialog still showing, since onPause
        // disposed the task that was running while it was up.
        setProgressIndicator(false);
    }

    @Override
    protected void processAction(
            final String phoneNumber,
            final String encodedPassword
    ) {
        // The phone number is captured by the callback, so the inherited processResult receives it
        // along with the model and error.
        resetMobileAccountTask
                .with(phoneNumber, encodedPassword)
                .execute((model, error) -> processResult(phoneNumber, model, error));
    }

    @Override
    public void onPause() {
        // The task is disposed on every pause, the same way the Back-key path does while progress
        // is showing.
        resetMobileAccountTask.dispose();
        super.onPause();
    }

    private boolean hideIfHasProgress() {
        // Looks in the child fragment manager, where setProgressIndicator adds the dialog. If a
        // dialog is found, it is dismissed and true is returned.
        ProgressDialogFragment progressDialog = (ProgressDialogFragment)
                getChildFragmentManager()
                        .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
        if (progressDialog != null) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void setProgressIndicator(boolean active) {
        // Repeated calls are harmless because the dialog is found by tag. Turning it on adds a
        // dialog only when none exists, and showNow adds it at once, so an immediate second call
        // finds it. Turning it off dismisses only a dialog that exists.
        FragmentManager fragmentManager = getChildFragmentManager();
        ProgressDialogFragment dialog = (ProgressDialogFragment) fragmentManager
                .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
        if (active) {
            if (dialog == null) {
                ProgressDialogFragment.newInstance()
                        .showNow(fragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG);
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
