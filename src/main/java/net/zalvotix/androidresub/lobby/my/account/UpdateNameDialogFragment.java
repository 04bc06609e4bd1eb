/*
 * Full-screen dialog that collects a new display name and passes it to the parent fragment through
 * `Listener`. Submitting always dismisses the dialog, but the listener is called only when the
 * field is non-empty. Cancel and the outside area just dismiss.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class UpdateNameDialogFragment extends DialogFragment {

    private Listener listener;
    private Button sendButton;
    private EditText nameView;

    public static UpdateNameDialogFragment newInstance() {
        return new UpdateNameDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the parent fragment must implement `Listener`, otherwise the cast throws a
        // `ClassCastException`.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style without a title; `clickableArea` in the layout acts as the dismissible
        // outside region.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_name_dialog_fragment, container, false);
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

        sendButton = view.findViewById(R.id.submit);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nameView = view.findViewById(R.id.name);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reads the field. Since `TextUtils.isEmpty` checks only for
                // zero length, a name of two spaces is still passed to the listener.
                dismiss();
                String name = String.valueOf(nameView.getText());
                if (!TextUtils.isEmpty(name)) {
                    listener.updateName(name);
                }
            }
        });
    }

    /**
     * Public, unlike the remove dialog's listener, so hosts outside this package can implement it.
     */
    public interface Listener {

        void updateName(@NonNull String name);
    }
}
