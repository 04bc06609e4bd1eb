/*
 * Shows an indeterminate spinner dialog that neither the cancel action nor a touch outside can
 * close. It can have an optional title and message, both string resource ids, and can optionally
 * swallow the back key. The options travel in the argument bundle.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String MESSAGE_TAG = "MESSAGE";
    private static final String TITLE_TAG = "TITLE";
    private static final String BLOCK_BACK_PRESS_TAG = "BLOCK_BACK_PRESS";
    /**
     * Sentinel in the bundle meaning "no title" or "no message"; `onCreateDialog` skips the setter
     * when it sees it.
     */
    private static final int EMPTY = -1;

    private boolean blockBackPress;

    /**
     * Default: no title, no message, back key blocked.
     */
    public static ProgressDialogFragment newInstance() {
        return newInstance(true);
    }

    public static ProgressDialogFragment newInstance(final boolean blockBackPress) {
        return newInstance(EMPTY, EMPTY, blockBackPress);
    }

    public static ProgressDialogFragment newInstance(final int title, final int message, final boolean blockBackPress) {
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_TAG, title);
        bundle.putInt(MESSAGE_TAG, message);
        bundle.putBoolean(BLOCK_BACK_PRESS_TAG, blockBackPress);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());

        Bundle bundle = getArguments();

        // Kept in a field so the key listener below can read it for every key event.
        blockBackPress = getArguments().getBoolean(BLOCK_BACK_PRESS_TAG);

        int title = bundle.getInt(TITLE_TAG);
        if (title != EMPTY) {
            progressDialog.setTitle(getString(title));
        }

        int message = bundle.getInt(MESSAGE_TAG);
        if (message != EMPTY) {
            progressDialog.setMessage(getString(message));
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Returning true consumes the event, so only the back key is swallowed, and only when
        // blocking was requested; all other keys pass through.
        progressDialog.setOnKeyListener((dialog, keyCode, event) ->
            blockBackPress && (keyCode == KeyEvent.KEYCODE_BACK));

        return progressDialog;
    }
}
