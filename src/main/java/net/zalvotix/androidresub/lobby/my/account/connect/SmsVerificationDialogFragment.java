/*
 * Runs the SMS code step. It shows the number the code went to, lets the user type a four-digit
 * code or have it filled in automatically, and submits the code with AccountMobileVerifyTask.
 * While the dialog is resumed, a receiver is registered and the SMS Retriever is started; an
 * incoming message is reduced to its first four digits, which go into the OtpView. Resending goes
 * through ResendMobileAccountVerificationCode and restarts a 60-second countdown that keeps the
 * resend button disabled. A shared child progress dialog covers each request, and failures show an
 * OkDialogFragment. Cancel reports RESULT_CANCELED to the target fragment. Success reports
 * RESULT_OK to it, or reloads the activity when no target is set.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.AccountMobileVerifyTask;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ErrorMessage;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.MobileAccountUtil;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResendMobileAccountVerificationCode;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResponseModel;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.widget.otp.OtpView;

/**
 * SMS verification dialog fragment.
 */
public class SmsVerificationDialogFragment extends DialogFragment {

    /**
     * Countdown length in seconds. It sets the first timer text and the CountDownTimer duration:
     * 60 s, ticking every 1 s.
     */
    private static final long SECONDS_AMOUNT = 60;

    private static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG";
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG";
    private static final String PHONE_NUMBER_PARAM = "PHONE_NUMBER";
    private static final String SHOW_TIMER_PARAM = "SHOW_TIMER";
    private String ASK_FOR_PERMISSION_PARAM = "ASK_FOR_PERMISSION";

    /**
     * Shorthand with showTimer false: the resend button starts enabled and the static note is
     * shown instead of a countdown.
     */
    public static SmsVerificationDialogFragment newInstance(@NonNull String phoneNumber) {
        return newInstance(phoneNumber, false);
    }

    public static SmsVerificationDialogFragment newInstance(
            @NonNull String phoneNumber,
            boolean showTimer
    ) {
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER_PARAM, phoneNumber);
        bundle.putBoolean(SHOW_TIMER_PARAM, showTimer);
        SmsVerificationDialogFragment fragment = new SmsVerificationDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only a broadcast with SUCCESS status carries a message. A code is filled in only when four
     * digits are found, so a status other than SUCCESS, or a message with fewer digits, is
     * ignored.
     */
    private class SmsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                    String verificationCode = processMessage(message);
                    if (verificationCode.length() == 4) {
                        processVerificationCode(verificationCode);
                    }
                }
            }
        }
    }

    // Returns the first four digits of the message, or an empty string if there are fewer.
    private String processMessage(String message) {
        // For example, "Code 12-34 for account 9" yields "1234": digits are collected across
        // separators, and the scan stops at the fourth.
        String digits = "";
        for (int i = 0 ; i < message.length() ; ++i) {
            char c = message.charAt(i);
            if (Character.isDigit(c)) {
                digits += c;
                if (digits.length() == 4) {
                    return digits;
                }
            }
        }
        return "";
    }

    /**
     * Only fills the OtpView. Submission still happens through processVerify when Verify is
     * pressed.
     */
    private void processVerificationCode(String verificationCode) {
        otpView.setText(verificationCode);
    }

    @Nullable
    private Button resendButton;

    @Nullable
    private AppCompatButton verifyButton;

    @Nullable
    private String phoneNumber;

    private boolean showTimer;

    @Nullable
    private MyCountDownTimer timer;

    @Nullable
    private TextView timerView;

    @Nullable
    private OtpView otpView;

    @Nullable
    private ResendMobileAccountVerificationCode resendCodeTask;

    @Nullable
    private AccountMobileVerifyTask task;

    /**
     * One receiver instance, registered in onResume and unregistered in onPause, so both calls
     * refer to the same object.
     */
    private final SmsBroadcastReceiver mSmsBroadcastReceiver = new SmsBroadcastReceiver();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Api api = InstrumentedUtil.getApi(context);
        // Both tasks share one Api and are recreated on each attach. onDestroyView disposes only
        // the verify task.
        task = new AccountMobileVerifyTask(api);
        resendCodeTask = new ResendMobileAccountVerificationCode(api);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        Bundle bundle = getArguments();
        // Read in onCreate so phoneNumber is ready when onViewCreated builds the message. The
        // bundle must come from newInstance.
        phoneNumber = bundle.getString(PHONE_NUMBER_PARAM);
        showTimer = bundle.getBoolean(SHOW_TIMER_PARAM);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.dialog_fragment_sms_verification, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so codes are picked up only while the dialog is
        // resumed. The retriever is started again on each resume.
        requireContext().registerReceiver(
                mSmsBroadcastReceiver,
                new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        );

        SmsRetriever.getClient(requireContext()).startSmsRetriever();
    }

    @Override
    public void onPause() {
        requireContext().unregisterReceiver(mSmsBroadcastReceiver);
        super.onPause();
    }

    /**
     * Each tick rewrites the note with the remaining whole seconds. When the countdown finishes,
     * the static note returns and resend is enabled again.
     */
    private class MyCountDownTimer extends CountDownTimer {

        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // toSeconds truncates: for example, 59,400 ms left shows 59.
            setTimer(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            setMessage();
            resendButton.setEnabled(true);
        }
    }

    private void setTimer(final long seconds) {
        // The bold spans use fixed character offsets (0–5 and 57–59) in the formatted string. They
        // mark the intended words only for text that places them there, and the string must be at
        // least 59 characters or setSpan throws.
        SpannableString spannableString = new SpannableString(
                getString(R.string.note_this_can_take_a_few_minutes, seconds)
        );
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 57, 59, 0);

        timerView.setText(spannableString);
    }

    private void processSuccessResult(
            ResponseModel model
    ){
        // On SUCCESS, the returned user, if any, is stored as the repo's user id and passed to
        // InitializeUtil. With a target fragment, the dialog is dismissed allowing state loss and
        // RESULT_OK is delivered directly. Without one, the hosting activity, cast to
        // SlotsActivity, is reloaded.
        if ("SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            if (model != null) {
                User user = model.getUser();
                if (user != null) {
                    DataModule.provideRepo().userId(user.getUserid());
                    InitializeUtil.updateUser(user);
                }
            }
            Fragment fragment = getTargetFragment();
            if (fragment == null) {
                ((SlotsActivity)getActivity()).reloadActivity();
            } else {
                dismissAllowingStateLoss();
                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        }
    }

    private void processResult(
            final ResponseModel model,
            final Throwable error
    ) {
        // Hides progress first, then routes the result. An error, a null model or a status code
        // other than SUCCESS (compared ignoring case) goes to processError; only a SUCCESS model
        // reaches processSuccessResult.
        setProgressIndicator(false);
        if (error != null || model == null ||
                !"SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            processError(model, error);
        } else {
            processSuccessResult(model);
        }
    }

    private void processVerify() {
        // Codes shorter than four characters are dropped without showing progress or an error.
        // Codes of four or more characters are sent.
        String code = otpView.getText().toString();
        if (code.length() < 4) {
            return;
        }
        setProgressIndicator(true);
        task.with(code).execute(this::processResult);
    }

    private void showTimer() {
        // After the state is saved, the countdown is skipped entirely.
        if (isStateSaved()) {
            return;
        }
        // TimeUnit.SECONDS.toSeconds returns its input unchanged, so the text shows 60 at once
        // instead of waiting for the first tick.
        setTimer(TimeUnit.SECONDS.toSeconds(SECONDS_AMOUNT));
        timer = new MyCountDownTimer(
            TimeUnit.SECONDS.toMillis(SECONDS_AMOUNT),
            TimeUnit.SECONDS.toMillis(1)
        );
        timer.start();
    }

    private void processResendCodeFailureResult(
            @Nullable IResponseWithUser response,
            @Nullable Throwable error
    ) {

    }

    /**
     * After a successful resend, the button stays disabled until the countdown's onFinish enables
     * it 60 seconds later.
     */
    private void processResendCodeSuccessResult(@NonNull IResponseWithUser response) {
        resendButton.setEnabled(false);
        showTimer();
    }

    @SuppressWarnings("Duplicates")
    private void processResendCodeResult(
            @Nullable IResponseWithUser response,
            @Nullable Throwable error
    ) {
        // A result arriving after the views are gone is ignored.
        if (getView() == null) {
            return;
        }
        // An error, a null response, a null status or a code other than SUCCESS all count as
        // failure and show the error dialog. Progress is hidden after routing either way.
        if (error != null || response == null || response.getStatus() == null ||
                !"SUCCESS".equalsIgnoreCase(response.getStatus().getStatusCode())) {
            processError(response, error);
        } else {
            processResendCodeSuccessResult(response);
        }
        setProgressIndicator(false);
    }
    /**
     * Shows progress and starts the resend. processResendCodeResult hides the progress and decides
     * whether the countdown restarts.
     */
    private void resendCode() {
        setProgressIndicator(true);
        resendCodeTask.execute(this::processResendCodeResult);
    }

    private void processCancelClick() {
        // Dismisses first, then reports RESULT_CANCELED to the target fragment if one was set.
        // Without a target, nothing else happens.
        dismiss();
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    private void calculateOptItemSpacing() {
        // Sizes the OTP boxes from the display height (size.y). Each box is square at 13% of the
        // height, with 1.8% spacing. For example, a height of 1080 pixels gives 140-pixel boxes
        // and 19-pixel gaps.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = (int)(size.y * 0.13);
        int spacing = (int)(size.y * 0.018);

        otpView.setItemWidth(width);
        otpView.setItemHeight(width);
        otpView.setItemSpacing(spacing);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        resendButton = view.findViewById(R.id.resendSms);
        verifyButton = view.findViewById(R.id.verify);
        verifyButton.setOnClickListener(v -> processVerify());

        otpView = getView().findViewById(R.id.otp_view);
        calculateOptItemSpacing();

        TextView messageView = view.findViewById(R.id.message);
        SpannableString spannableString = new SpannableString(
                getString(R.string.we_sent_a_message, phoneNumber)
        );
        // The bold span starts at fixed offset 26 and runs for phoneNumber's length. It covers the
        // number only if the formatted message puts it at character 26.
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
        26, 26 + this.phoneNumber.length(),
        0);
        messageView.setText(spannableString);
        view.findViewById(R.id.cancel).setOnClickListener(v -> processCancelClick());
        // The listener returns false, so touches on the root are not consumed.
        view.findViewById(R.id.root).setOnTouchListener((v, event) -> false);
        timerView = view.findViewById(R.id.note);
        // With showTimer, resend starts disabled and the countdown runs. Without it, resend is
        // enabled and the static note is shown.
        resendButton.setEnabled(!showTimer);
        resendButton.setOnClickListener(v -> resendCode());
        if (showTimer) {
            showTimer();
        } else {
            setMessage();
        }
        // Clears any progress dialog already in the child fragment manager, for instance one
        // restored from saved state.
        setProgressIndicator(false);
    }

    private void setMessage() {
        SpannableString spannableString = new SpannableString(
                getString(R.string.this_can_take_a_few_minutes)
        );
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        timerView.setText(spannableString);
    }

    private void processError(@Nullable IResponseWithUser response, @Nullable Throwable error) {
        // Title, message and button text are derived from the response by MobileAccountUtil. The
        // response can be null here when the request itself failed.
        ErrorMessage errorMessage = MobileAccountUtil.getErrorMessageFrom(response);
        showErrorDialog(
                errorMessage.getTitleRes(),
                errorMessage.getMessageRes(),
                errorMessage.getButtonTextRes()
        );
    }

    private void showErrorDialog(@StringRes int titleRes, @StringRes int messageRes, @StringRes int buttonTextRes) {
        // Skipped once the state is saved, since showNow cannot run then. The tag lookup keeps at
        // most one error dialog open at a time.
        if (isStateSaved()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        OkDialogFragment okDialogFragment = (OkDialogFragment) fragmentManager.findFragmentByTag(ERROR_DIALOG_TAG);
        if (okDialogFragment == null) {
            okDialogFragment = OkDialogFragment.newInstance(titleRes, messageRes, buttonTextRes);
            okDialogFragment.showNow(fragmentManager, ERROR_DIALOG_TAG);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposes the verify task and cancels the countdown, so onTick and onFinish no longer
        // touch the destroyed views. The timer is set to null so later checks see none running.
        task.dispose();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    private void setProgressIndicator(boolean active) {
        // Shows a dialog only when none exists and the state is not saved. Hiding uses
        // dismissAllowingStateLoss, so this method can also run from a result callback that
        // arrives after the state is saved.
        FragmentManager fragmentManager = getChildFragmentManager();
        ProgressDialogFragment dialog = (ProgressDialogFragment) fragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (active) {
            if (dialog == null && !isStateSaved()) {
                ProgressDialogFragment.newInstance().showNow(fragmentManager, PROGRESS_DIALOG_TAG);
            }
        } else {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
