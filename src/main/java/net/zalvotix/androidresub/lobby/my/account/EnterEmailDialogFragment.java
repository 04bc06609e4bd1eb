/*
 * Collects an email address in a full-screen dialog, checks it against a regular expression, and
 * passes it to a Listener along with the isPayPal flag from the arguments. The Listener comes from
 * onAttach or from setCallback. An invalid entry shows an error on the field. A valid one is
 * handed over, and the dialog stays open, since submit never dismisses it.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.regex.Pattern;

import net.zalvotix.androidresub.R;

public class EnterEmailDialogFragment extends DialogFragment {

    public interface Listener {
        void sendEmail(final String email, final boolean isPayPal);
    }

    private static final String IS_PAY_PAL_TAG = "IS_PAY_PAL";

    /**
     * Defaults to the non-PayPal variant.
     */
    public static EnterEmailDialogFragment newInstance() {
        return newInstance(false);
    }

    public static EnterEmailDialogFragment newInstance(final boolean isPayPal) {

        final Bundle args = new Bundle();
        args.putBoolean(IS_PAY_PAL_TAG, isPayPal);

        EnterEmailDialogFragment fragment = new EnterEmailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        java.util.regex.Pattern pattern = Pattern.compile(
                regExpn,
                Pattern.CASE_INSENSITIVE);

        return pattern.matcher(email).matches();
    }

    /**
     * Set in onViewCreated and read by the submit handler.
     */
    private EditText emailView;

    private Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that implements Listener is used; otherwise the parent fragment is used. A
            // failed cast is ignored and leaves listener unset, so submit only validates.
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                listener = (Listener) getParentFragment();
            }
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also clears a listener given through setCallback.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_enter_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        emailView = view.findViewById(R.id.email);
        // Requires arguments, so the fragment must come from one of the newInstance methods.
        final boolean isPayPal = getArguments().getBoolean(IS_PAY_PAL_TAG);

        view.findViewById(R.id.submit).setOnClickListener(clickedView -> {
            final String email = String.valueOf(emailView.getText());
            if (!isEmailValid(email)) {
                final String errorMessage = getString(R.string.please_enter_valid_email);
                // The error appears on the field itself, and the listener is not called.
                emailView.setError(errorMessage);
            } else if (listener != null){
                listener.sendEmail(email, isPayPal);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(clickedView -> dismiss());

        view.findViewById(R.id.clickableArea).setOnClickListener(clickedView -> dismiss());
    }

    /**
     * A listener set before attach is overwritten if the host or parent implements Listener, and
     * any listener is cleared on detach. Calling this after attach is what keeps it in place.
     */
    public void setCallback(final Listener listener) {
        this.listener = listener;
    }
}
