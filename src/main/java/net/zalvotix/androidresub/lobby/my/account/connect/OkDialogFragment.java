/*
 * Shows a full-screen dialog with no title bar, built from three string resource ids. newInstance
 * packs the ids into the arguments bundle, and onCreate reads them back into fields. onViewCreated
 * then applies them to the inflated layout's title, message and button. Because the ids travel in
 * the arguments rather than a constructor, they survive the system recreating the fragment. The
 * button is the only interaction, and it just closes the dialog.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

/**
 * Dialog, which shows title, message and OK button.
 */
public class OkDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate. Both must use the same constant for each id
     * to round-trip.
     */
    private static final String TITLE_RES_TAG = "TITLE_RES";
    private static final String MESSAGE_RES_TAG = "MESSAGE_RES";
    private static final String BUTTON_RES_TAG = "BUTTON_RES";

    @StringRes
    private int titleRes;
    @StringRes
    private int messageRes;
    @StringRes
    private int buttonRes;

    /**
     * Create the dialog here rather than with the constructor: onCreate reads all three ids from
     * the arguments, so it needs the bundle set in this method.
     */
    public static OkDialogFragment newInstance(
            @StringRes int titleRes,
            @StringRes int messageRes,
            @StringRes int buttonTextRes
    ) {
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_RES_TAG, titleRes);
        bundle.putInt(MESSAGE_RES_TAG, messageRes);
        bundle.putInt(BUTTON_RES_TAG, buttonTextRes);
        OkDialogFragment fragment = new OkDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        Bundle arguments = getArguments();
        // Any key that was not put in the bundle reads as 0.
        titleRes = arguments.getInt(TITLE_RES_TAG);
        messageRes = arguments.getInt(MESSAGE_RES_TAG);
        buttonRes = arguments.getInt(BUTTON_RES_TAG);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.dialog_fragment_ok, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView titleView = view.findViewById(R.id.title);
        // The ids stored in onCreate are applied only here, because the views exist only after
        // onCreateView has inflated the layout.
        titleView.setText(titleRes);
        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(messageRes);
        AppCompatButton okButton = view.findViewById(R.id.button);
        okButton.setText(buttonRes);
        okButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. No result is sent to any caller or target fragment.
                    dismiss();
                }
            }
        );
    }
}
