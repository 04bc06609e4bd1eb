/*
 * Asks the user to confirm logging out. Tapping the clickable area or "maybe later" only dismisses
 * the dialog. The log-out button calls Listener.logOut() and does not dismiss, leaving closing to
 * the listener. The Listener interface is package-private, so the parent fragment implementing it
 * must be in this package.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class LogOutDialogFragment extends DialogFragment {

    interface Listener {
        void logOut();
    }

    public static LogOutDialogFragment newInstance() {
        return new LogOutDialogFragment();
    }

    private Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement Listener: any other parent throws ClassCastException
        // here, and with no parent, listener is null when the log-out button is tapped.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        return inflater.inflate(R.layout.dialog_fragment_log_out, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.maybe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is not null-checked, so this relies on the fragment being attached to a
                // Listener parent.
                listener.logOut();
            }
        });
    }
}
