/*
 * Full-screen confirmation for removing a stored email address. The address arrives through the
 * argument bundle. Tapping remove hands it to the parent fragment through `Listener`, while the
 * outside area and "maybe later" only dismiss the dialog.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class RemoveEmailDialogFragment extends DialogFragment {

    private static final String EMAIL_TAG = "EMAIL";
    private Listener listener;
    private String email;

    /**
     * The email is kept in arguments rather than a field, so it is available again when
     * `onViewCreated` runs.
     */
    public static RemoveEmailDialogFragment newInstance(String email) {
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL_TAG, email);

        RemoveEmailDialogFragment fragment = new RemoveEmailDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the dialog must be shown from a parent fragment that implements
        // `Listener`, or the cast throws a `ClassCastException`.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the parent fragment is not referenced after detachment.
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style without a title; the layout's own `clickableArea` stands in for the
        // dimmed outside area.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view =
            inflater.inflate(R.layout.dialog_fragment_remove_email, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        //Area outside dialog can be clicked to resume
        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        email = getArguments().getString(EMAIL_TAG);

        view.findViewById(R.id.maybe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.remove_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss itself. The presenter's `removeEmail` asks the view to hide
                // this dialog before starting the request.
                listener.removeEmail(email);
            }
        });
    }

    interface Listener {

        void removeEmail(@NonNull String email);
    }
}
