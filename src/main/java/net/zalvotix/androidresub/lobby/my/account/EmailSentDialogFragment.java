/*
 * Shows a confirmation that a verification link was sent to the email passed to newInstance. The
 * address is formatted into the message string. Tapping the OK button or the clickable area only
 * dismisses the dialog and notifies nothing.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class EmailSentDialogFragment extends DialogFragment {

    private static final String EMAIL_TAG = "EMAIL";

    /**
     * Keeping the email in the arguments, not a field, means the fragment manager restores it when
     * it recreates the dialog.
     */
    public static EmailSentDialogFragment newInstance(final String email) {

        final Bundle args = new Bundle();
        args.putString(EMAIL_TAG, email);

        EmailSentDialogFragment fragment = new EmailSentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public EmailSentDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_email_sent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Requires the fragment to have been built through newInstance; with the bare constructor,
        // getArguments() is null.
        final String email = getArguments().getString(EMAIL_TAG);
        ((TextView) view.findViewById(R.id.message)).setText(getString(R.string.we_just_sent_a_verification_link, email));

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
