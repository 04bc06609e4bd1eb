/*
 * Screen that links an account to a mobile number with a password. newInstance puts an optional
 * phone number and two routing flags into the arguments. onAttach finds the Listener and builds
 * the connect task, and onViewCreated binds the views before handing off to the base class. A
 * submitted form runs the connect task, whose result goes back through the base processResult.
 * When a phone number was passed in, SMS verification opens at once; a confirmed verification logs
 * analytics and shows the joined dialog, whose OK result opens the profile.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.connect.YouHaveJoinedDialogFragment;

public class ConnectWithMobileFragment extends AccountPasswordInputFragment {

    private static final String PHONE_NUMBER_PARAM = "PHONE_NUMBER";
    private static final String YOU_HAVE_JOINED_TAG = "YOU_HAVE_JOINED";

    /**
     * Kept apart from the base class's 18 and 19 so onActivityResult can tell the joined dialog's
     * result from the SMS results.
     */
    private static final int YOU_HAVE_JOINED_REQUEST_CODE = 25;

    private Listener listener;

    private AccountMobileConnectTask accountMobileConnectTask;

    private String phoneNumberStr;

    /**
     * The base openMyProfile reads these flags under the "extra_param" and "extra_subs_param"
     * keys.
     */
    public static ConnectWithMobileFragment newInstance(String phoneNumber, final boolean param, final boolean subs_param) {
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER_PARAM, phoneNumber);
        args.putBoolean("extra_param", param);
        args.putBoolean("extra_subs_param", subs_param);
        ConnectWithMobileFragment fragment = new ConnectWithMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ConnectWithMobileFragment newInstance() {
        return newInstance(null, false, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Repeats the parent-then-activity lookup for Listener after the base class has run its
        // own; attaching fails with IllegalArgumentException if neither implements it.
        if (getParentFragment() instanceof ConnectWithMobileFragment.Listener) {
            listener = (Listener) getParentFragment();
        } else if (context instanceof ConnectWithMobileFragment.Listener) {
            listener = (Listener) context;
        } else {
            throw new IllegalArgumentException();
        }
        Api api = InstrumentedUtil.getApi(context);
        // A fresh task is built on each attach, so one is ready before any button press.
        accountMobileConnectTask = new AccountMobileConnectTask(api);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as newInstance does, or this line fails; the stored number may be
        // null.
        phoneNumberStr = getArguments().getString(PHONE_NUMBER_PARAM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_connect_with_mobile, container, false);
    }

    private void processPasswordReset() {
        // The password is cleared before leaving. The phone parts are passed on as typed, with an
        // empty final code.
        editText.setText("");
        if (listener != null) {
            listener.openPasswordReset(countryCode.getText().toString(),
                    areaCode.getText().toString(),
                    phoneNumber.getText().toString(), "");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view the base class uses must be bound before super.onViewCreated, which attaches
        // watchers to them.
        lengthChecker = view.findViewById(R.id.passwordLengthChecker);
        view.findViewById(R.id.forgotPassword).setOnClickListener(v -> processPasswordReset());
        letterChecker = view.findViewById(R.id.passwordLetterChecker);
        digitChecker = view.findViewById(R.id.passwordDigitChecker);
        phoneChecker = view.findViewById(R.id.phoneNumberChecker);
        passwordChecker = view.findViewById(R.id.passwordChecker);
        editText = view.findViewById(R.id.passInput);
        countryCode = view.findViewById(R.id.countryCodeInput);
        areaCode = view.findViewById(R.id.areaCodeInput);
        phoneNumber = view.findViewById(R.id.phoneNumberInput);
        super.onViewCreated(view, savedInstanceState);
        // A number passed in opens verification with waitSMS false, so request code 19 is used and
        // cancelling returns to the profile with showAuth true.
        if (!TextUtils.isEmpty(phoneNumberStr)) {
            openSmsVerification(phoneNumberStr, false);
        }
    }

    @Override
    protected void processVerified() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "Mobile");
        InAnalytics inAnalytics = InstrumentedUtil.getInAnalytics();
        // When analytics is unavailable only the logged event is skipped; the Adjust event is sent
        // either way.
        if (inAnalytics != null) {
            inAnalytics.logEvent("Registration Complete", params);
        }
        Adjust.trackEvent(new AdjustEvent("321t26"));
        // The lookup by tag stops a second joined dialog from stacking if verification reports
        // more than once.
        FragmentManager fm = getFragmentManager();
        YouHaveJoinedDialogFragment youHaveJoinedDialogFragment =
                (YouHaveJoinedDialogFragment) fm.findFragmentByTag(YOU_HAVE_JOINED_TAG);
        if (youHaveJoinedDialogFragment == null) {
            youHaveJoinedDialogFragment = YouHaveJoinedDialogFragment.newInstance();
            youHaveJoinedDialogFragment.setTargetFragment(this, YOU_HAVE_JOINED_REQUEST_CODE);
            youHaveJoinedDialogFragment.show(fm, YOU_HAVE_JOINED_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the joined dialog opens the profile; the base class has already
        // handled the SMS codes.
        if (requestCode == YOU_HAVE_JOINED_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                openMyProfile();
            }
        }
    }

    @Override
    protected void processAction(String phone, String passwordHash) {
        // The same task is given the new phone and hash on each press. The callback forwards the
        // phone so that an SMS step knows which number to verify.
        accountMobileConnectTask.with(phone, passwordHash).execute((model, error) ->
                processResult(phone, model, error));
    }

    public interface Listener {

        void openPasswordReset(String countryCode, String code, String phoneNumber, String partnerCode);
    }
}
