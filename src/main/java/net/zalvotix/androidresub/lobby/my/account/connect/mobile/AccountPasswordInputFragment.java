/*
 * Base for screens that take a phone number and a password. A subclass binds the view fields and
 * then calls onViewCreated, which wires the action button, the text watchers, the country-code
 * picker and the hint handling. Every edit reruns updateCheckers to refresh the indicator icons. A
 * button press validates the phone and password in a fixed order, shows the first failure in a
 * single child dialog, or hashes the password and hands phone and hash to the subclass's
 * processAction. The subclass reports back through processResult, which shows an error, finishes
 * an authorized user through the Callback, or opens SMS verification, whose result returns through
 * onActivityResult.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.OkDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.SmsVerificationDialogFragment;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

public abstract class AccountPasswordInputFragment extends Fragment {

    /**
     * Request codes the SMS verification dialog reports back with. 18 is used when an SMS is
     * awaited and 19 otherwise, and onActivityResult treats a non-OK result with 19 as a return to
     * the profile.
     */
    protected static final int SMS_VERIFICATION_REQUEST_CODE = 18;
    protected static final int SMS_VERIFICATION_BACK_REQUEST_CODE = 19;

    /**
     * Every error dialog uses this one tag, so at most one is shown at a time; an error raised
     * while one is open is dropped.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG";
    public static final String SMS_VERIFICATION_FRAGMENT_TAG = "SMS_VERIFICATION_FRAGMENT";
    public static final String MY_ACCOUNT_DIALOG_FRAGMENT_TAG = "MY_ACCOUNT_DIALOG_FRAGMENT";

    /**
     * None of these views are bound in this class. Subclasses must assign them before calling
     * super.onViewCreated, which uses them straight away.
     */
    protected TextView countryCode;
    protected EditText areaCode;
    protected EditText phoneNumber;

    protected Button actionButton;
    protected EditText editText;

    protected ImageView passwordChecker;
    protected ImageView phoneChecker;
    protected ImageView letterChecker;
    protected ImageView digitChecker;
    protected ImageView lengthChecker;

    /**
     * Set in onAttach from the parent fragment or the host context and cleared in onDetach; the
     * methods that call it assume the fragment is attached.
     */
    private Callback callback;

    /**
     * One watcher is shared by all four inputs, so any keystroke re-evaluates both the phone and
     * the password indicators.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateCheckers();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is preferred over the activity; if neither matches, attaching fails
        // at once with IllegalArgumentException.
        if (getParentFragment() instanceof ConnectWithMobileFragment.Listener) {
            callback = (Callback) getParentFragment();
        } else if (context instanceof ConnectWithMobileFragment.Listener) {
            callback = (Callback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    protected void openMyProfile(boolean showAuth) {
        // Either argument flag leads to onMobileAuthCompleteWithParams. Only when both flags are
        // false or absent does the callback open the profile, and only then is showAuth used;
        // missing arguments count as false.
        if (getArguments() != null && getArguments().getBoolean("extra_subs_param", false)) {
                callback.onMobileAuthCompleteWithParams();
        } else {
            if (getArguments() != null && getArguments().getBoolean("extra_param", false)) {
                callback.onMobileAuthCompleteWithParams();
            } else {
                callback.openMyProfile(showAuth);
            }
        }
    }

    protected void openMyProfile() {
        openMyProfile(false);
    }

    /**
     * Goes straight to the completion callback, ignoring both argument flags.
     */
    protected void openOnMobileAuthComplete() {
            callback.onMobileAuthCompleteWithParams();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, either SMS code runs processVerified. A non-OK result with code 19 opens
        // the profile with showAuth true. A non-OK result with code 18, or any other code, does
        // nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SMS_VERIFICATION_BACK_REQUEST_CODE ||
                    requestCode == SMS_VERIFICATION_REQUEST_CODE) {
                processVerified();
            }
        } else {
            if (requestCode == SMS_VERIFICATION_BACK_REQUEST_CODE) {
                openMyProfile(true);
            }
        }
    }

    protected abstract void processVerified();

    @Override
    public void onResume() {
        super.onResume();
        // Brings the icons in line with any text restored while paused, and closes a progress
        // dialog left over from an interrupted request.
        updateCheckers();
        setProgressIndicator(false);
    }

    private void openIsdCountryCodePicker() {
        final CountryCodePickerDialog countryCodePickerDialog = new CountryCodePickerDialog(requireContext(), ccpCountry -> {
            // Only the country code text changes here; the watcher attached to it then refreshes
            // the checkers.
            countryCode.setText("+" + ccpCountry.getPhoneCode());
        });
        countryCodePickerDialog.show();
    }

    private void startProgress() {
        // The parts are joined with no separators, e.g. "+44", "20" and "1234567" give
        // "+44201234567", the same form isPhoneNumberValid checks.
        String phone = countryCode.getText().toString() +
                areaCode.getText().toString() +
                phoneNumber.getText().toString();
        setProgressIndicator(true);
        // Only the value from NetworkActionUtils.sha1Encode is passed on; the raw password text
        // stays in the EditText.
        processAction(phone, NetworkActionUtils.sha1Encode(editText.getText().toString()));
    }

    protected abstract void processAction(String phone, String passwordHash);

    private void processAction() {
        OkDialogFragment okDialogFragment;
        // Checks stop at the first failure, in this order: no phone at all, bad phone format,
        // empty password, bad password format. The first branch needs both the area code and the
        // number to be empty; if only one is empty, the format check reports it. Each branch skips
        // showing a dialog when one with the shared tag is already present.
        if (TextUtils.isEmpty(areaCode.getText().toString()) && TextUtils.isEmpty(phoneNumber.getText().toString())) {
            okDialogFragment = (OkDialogFragment) getChildFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
            if (okDialogFragment == null) {
                OkDialogFragment.newInstance(R.string.oops,
                        R.string.please_enter_your_mobile_number,
                        R.string.got_it_claim_mark
                ).showNow(getChildFragmentManager(), ERROR_DIALOG_TAG);
            }
        } else if (!isPhoneNumberValid()) {
            okDialogFragment = (OkDialogFragment) getChildFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
            if (okDialogFragment == null) {
                OkDialogFragment.newInstance(R.string.oops,
                        R.string.incorrect_phone_number_format,
                        R.string.got_it_claim_mark
                ).showNow(getChildFragmentManager(), ERROR_DIALOG_TAG);
            }
        } else if (TextUtils.isEmpty(editText.getText().toString())) {
            okDialogFragment = (OkDialogFragment) getChildFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
            if (okDialogFragment == null) {
                OkDialogFragment.newInstance(R.string.oops,
                        R.string.please_enter_password,
                        R.string.got_it_claim_mark
                ).showNow(getChildFragmentManager(), ERROR_DIALOG_TAG);
            }
        } else if (!isPasswordValid()) {
            okDialogFragment = (OkDialogFragment) getChildFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
            if (okDialogFragment == null) {
                OkDialogFragment.newInstance(R.string.oops,
                        R.string.incorrect_password_format,
                        R.string.got_it_claim_mark
                ).showNow(getChildFragmentManager(), ERROR_DIALOG_TAG);
            }
        } else {
            // Reached only when all four checks pass.
            startProgress();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        actionButton = view.findViewById(R.id.accountPasswordInputActionB);
        // Listeners are attached here, after the subclass has bound the views; calling this before
        // binding would throw NullPointerException.
        actionButton.setOnClickListener(v -> processAction());
        countryCode.addTextChangedListener(watcher);
        areaCode.addTextChangedListener(watcher);
        phoneNumber.addTextChangedListener(watcher);
        editText.addTextChangedListener(watcher);
        countryCode.setOnClickListener(view1 -> openIsdCountryCodePicker());
        // Hints are cleared while a field has focus and restored when it loses focus.
        areaCode.setOnFocusChangeListener((view1, isFocused) -> areaCode.setHint(isFocused ? "" : getString(R.string.area_code_hint)));
        phoneNumber.setOnFocusChangeListener((view12, isFocused) -> phoneNumber.setHint(isFocused ? "" : getString(R.string.phone_number_hint)));
    }

    private void processError(Throwable error, IResponseWithUser response) {
        // The dialog's title, message and button text all come from MobileAccountUtil's mapping of
        // the response, which processResult passes even when it is null.
        ErrorMessage errorMsg = MobileAccountUtil.getErrorMessageFrom(response);
        OkDialogFragment okDialogFragment = (OkDialogFragment) getChildFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
        if (okDialogFragment == null) {
            OkDialogFragment.newInstance(errorMsg.getTitleRes(),
                    errorMsg.getMessageRes(),
                    errorMsg.getButtonTextRes()
            ).showNow(getChildFragmentManager(), ERROR_DIALOG_TAG);
        }
    }

    protected void openSmsVerification(String phoneNumber, boolean waitSMS) {
        // The dialog is added to the parent fragment manager, not this fragment's child manager,
        // and the lookup by tag keeps a second one from opening.
        FragmentManager fm = getParentFragmentManager();
        SmsVerificationDialogFragment smsVerificationDialogFragment =
                (SmsVerificationDialogFragment) fm.findFragmentByTag(SMS_VERIFICATION_FRAGMENT_TAG);
        if (smsVerificationDialogFragment == null) {
            smsVerificationDialogFragment = SmsVerificationDialogFragment.newInstance(phoneNumber, waitSMS);
            // waitSMS chooses the request code: true gives 18, false gives 19, and that choice
            // decides how a cancel is handled in onActivityResult.
            smsVerificationDialogFragment.setTargetFragment(this, waitSMS ? SMS_VERIFICATION_REQUEST_CODE : SMS_VERIFICATION_BACK_REQUEST_CODE);
            smsVerificationDialogFragment.show(fm, SMS_VERIFICATION_FRAGMENT_TAG);
        }
    }

    private void openSmsVerification(String phoneNumber) {
        openSmsVerification(phoneNumber, true);
    }

    protected void processResult(String phone, ResponseModel responseModel, Throwable error) {
        // Once state is saved, no fragment transaction may run, so the whole result is dropped,
        // including dismissing the progress dialog.
        if (isStateSaved()) {
            return;
        }
        setProgressIndicator(false);
        // Failure is any thrown error, a null model, or a status code other than SUCCESS in any
        // letter case.
        if (error != null || responseModel == null ||
                !"SUCCESS".equalsIgnoreCase(responseModel.getStatus().getStatusCode())
        ) {
            processError(error, responseModel);
        } else {
            // An already authorized user is finished here: the user is refreshed, the profile
            // opens, and an Adjust event is tracked if mobile authorization is set. Otherwise SMS
            // verification opens and waits for a message.
            if (InitializeUtil.isUserAuthorized()) {
                callback.updateUser();
                openMyProfile();
                if (InitializeUtil.isUserMobileAuthorized())
                    Adjust.trackEvent(new AdjustEvent("321t26"));
            } else openSmsVerification(phone);
        }
    }

    private void updateCheckers() {
        boolean isPhoneNumberValid = isPhoneNumberValid();
        Editable text = editText.getText();
        // Only a null Editable skips the scan; an empty string still goes through it and leaves
        // all three flags false.
        boolean isPasswordEmpty = text == null;
        boolean isLengthValid = false;
        boolean containsDigit = false;
        boolean containsLetter = false;
        if (!isPasswordEmpty) {
            String pass = text.toString();
            isLengthValid = pass.length() >= 6;
            for (int i = 0; i < pass.length(); i++) {
                char ch = pass.charAt(i);
                if (Character.isDigit(ch)) {
                    containsDigit = true;
                }
                if (Character.isLetter(ch)) {
                    containsLetter = true;
                }
                // Stops early once both a digit and a letter are found; the length was decided
                // before the loop.
                if (containsDigit && containsLetter) {
                    break;
                }
            }
        }
        boolean isPasswordValid = isLengthValid && containsDigit && containsLetter;
        // The phone icon appears once either the area code or the number has text, and the
        // password icon once the password has text. The three rule icons are updated even while
        // those two are hidden.
        phoneChecker.setVisibility(!TextUtils.isEmpty(areaCode.getText().toString()) || !TextUtils.isEmpty(phoneNumber.getText().toString()) ? View.VISIBLE : View.GONE);
        passwordChecker.setVisibility(!TextUtils.isEmpty(editText.getText().toString()) ? View.VISIBLE : View.GONE);
        phoneChecker.setImageResource(isPhoneNumberValid ? R.drawable.correct : R.drawable.wrong);
        passwordChecker.setImageResource(isPasswordValid ? R.drawable.correct : R.drawable.wrong);
        letterChecker.setImageResource(containsLetter ? R.drawable.correct_pass_check : R.drawable.wrong_pass_check);
        digitChecker.setImageResource(containsDigit ? R.drawable.correct_pass_check : R.drawable.wrong_pass_check);
        lengthChecker.setImageResource(isLengthValid ? R.drawable.correct_pass_check : R.drawable.wrong_pass_check);
    }

    private boolean isPhoneNumberValid() {
        // The area code and the number must both be non-empty; the country code is not checked
        // separately here.
        if (areaCode.getText() == null || TextUtils.isEmpty(areaCode.getText().toString()) ||
                phoneNumber.getText() == null || TextUtils.isEmpty(phoneNumber.getText().toString())) {
            return false;
        }
        String phone = countryCode.getText().toString() +
                areaCode.getText().toString() +
                phoneNumber.getText().toString();
        // The joined string must be a plus sign followed by 5 to 15 digits. For example, "+1",
        // "555" and "0100" give "+15550100", which has 8 digits and passes; any space, dash or
        // letter fails.
        return phone.matches("^\\+\\d{5,15}$");
    }

    /**
     * Shows or hides a single progress dialog in the child fragment manager. It does nothing after
     * state is saved, because showNow would then throw.
     */
    protected void setProgressIndicator(boolean isActive) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        ProgressDialogFragment dialog =
                (ProgressDialogFragment) fm.findFragmentByTag(MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
        if (isActive) {
            if (dialog == null) {
                ProgressDialogFragment.newInstance().showNow(fm, MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
            }
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected boolean isPasswordValid() {
        if (editText.getText() == null) {
            return false;
        } else {
            String pass = String.valueOf(editText.getText());
            // Mirrors the checks in updateCheckers: at least 6 characters, one Unicode decimal
            // digit and one letter. (?s) lets . match line breaks, so a multi-line value is still
            // searched in full.
            return pass.length() >= 6 && pass.matches("(?s).*\\p{Nd}.*") && pass.matches("(?s).*\\p{L}.*");
        }
    }

    /**
     * Implemented by the parent fragment or the host activity found in onAttach.
     */
    public interface Callback {
        void openMyProfile(boolean showAuth);

        void onMobileAuthCompleteWithParams();

        void updateUser();
    }
}
