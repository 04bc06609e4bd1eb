/*
 * Shows a non-cancelable alert whose title, message and button text are string resource ids stored
 * in the fragment arguments. Because the ids live in the arguments, a recreated fragment shows the
 * same text again.
 */
package net.zalvotix.androidresub.launch;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the player a device or user limit was reached. OK is reported to the hosting activity,
 * which must implement Listener and removes the dialog.
 */
public class OverLimitDialogFragment extends DialogFragment {

    /**
     * Argument keys, written by newInstance and read by onCreateDialog.
     */
    private static final String TITLE_EXTRA = "TITLE_EXTRA";
    private static final String MESSAGE_EXTRA = "MESSAGE_EXTRA";
    private static final String BUTTON_EXTRA = "BUTTON_EXTRA";

    public interface Listener {
        void onOkClick();
    }

    public static OverLimitDialogFragment newInstance(@StringRes int title, @StringRes int message, @StringRes int button) {
        Bundle args = new Bundle();
        args.putInt(TITLE_EXTRA, title);
        args.putInt(MESSAGE_EXTRA, message);
        args.putInt(BUTTON_EXTRA, button);
        OverLimitDialogFragment fragment = new OverLimitDialogFragment();
        fragment.setArguments(args);
        // With cancel turned off, back and outside taps do nothing, so OK is the only way out.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The button casts the hosting activity to Listener when tapped; an activity that does not
        // implement Listener would throw ClassCastException at that moment.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getInt(TITLE_EXTRA))
                .setMessage(args.getInt(MESSAGE_EXTRA))
                .setPositiveButton(args.getInt(BUTTON_EXTRA), (dialog, which) -> ((Listener) requireActivity()).onOkClick())
                .create();
    }
}
