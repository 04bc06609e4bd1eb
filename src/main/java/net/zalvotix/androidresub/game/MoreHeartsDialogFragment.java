/*
 * Shows a full-screen purchase dialog with two product buttons and a close button. Each product
 * tap reports left or right to the host's Callback and then dismisses. The callback is set on
 * attach and cleared on detach.
 */
package net.zalvotix.androidresub.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.tooltip.TooltipItemsFactory;

public class MoreHeartsDialogFragment extends DialogFragment {

    /**
     * The tag is a fixed literal that differs from the class name, so any lookup of this dialog by
     * tag must use this exact string.
     */
    static final String TAG = "PurchaseDialogFragment";

    interface Callback {
        void onLeftProductClicked();
        void onRightProductClicked();
    }

    private Callback callback;

    public static MoreHeartsDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        MoreHeartsDialogFragment fragment = new MoreHeartsDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        callback = (Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_more_hearts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = view.findViewById(R.id.oops_dialog_text);
        // Calls the single-argument boldSpannable, whereas the other dialogs pass a brace pattern.
        text.setText(TooltipItemsFactory.boldSpannable(getString(R.string.match16_buy_hearts_subtitle)));

        view.findViewById(R.id.bottom_bage_left).setOnClickListener(v -> {
            callback.onLeftProductClicked();
            // dismissAllowingStateLoss does not throw when the host's state has already been
            // saved. The cost is that the dismissal may be lost if the activity is later restored.
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.bottom_bage_right).setOnClickListener(v -> {
            callback.onRightProductClicked();
            dismissAllowingStateLoss();
        });

        // Closes the dialog without calling the host.
        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the activity so the fragment no longer holds it after detaching.
        callback = null;
    }
}
