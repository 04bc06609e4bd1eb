/*
 * Shows a full-screen dialog with one of two messages and three choices. Each choice goes to the
 * host activity through Callback, and the dialog then closes. The noHearts factory sets a boolean
 * argument that picks the message when the view is built. newInstance leaves that argument unset,
 * so the other message appears. The host must implement Callback, because onAttach casts the
 * context to it.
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

public class GameOopsDialogFragment extends DialogFragment {

    static final String TAG = GameOopsDialogFragment.class.getSimpleName();

    private static final String NO_HEARTS_EXTRA = "no_hearts_extra";

    private Callback callback;

    public static GameOopsDialogFragment newInstance() {

        Bundle bundle = new Bundle();
        GameOopsDialogFragment fragment = new GameOopsDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Stores the flag in the arguments Bundle, so it is still there when the system recreates the
     * fragment.
     */
    static GameOopsDialogFragment noHearts() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(NO_HEARTS_EXTRA, true);

        GameOopsDialogFragment fragment = new GameOopsDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException at attach time if the hosting activity does not implement
        // Callback.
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
        return inflater.inflate(R.layout.layout_dialog_oops, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = view.findViewById(R.id.oops_dialog_text);

        Bundle args = getArguments();
        // A missing Bundle and a missing key both read as false, which selects the "will lose one
        // heart" message.
        if (args != null && args.getBoolean(NO_HEARTS_EXTRA, false)) {
            // The lazy pattern matches each brace-delimited span on its own. For example, "{1} and
            // {2}" gives two matches, not one match that runs across both.
            text.setText(TooltipItemsFactory.boldSpannable(getString(R.string.oops_game_dialog_need_1_heart), "\\{.*?\\}"));
        } else {
            text.setText(TooltipItemsFactory.boldSpannable(getString(R.string.oops_game_dialog_will_loose_1_heart), "\\{.*?\\}"));
        }

        // Each handler reports to the callback first and then dismisses, so the host hears of the
        // choice while the fragment is still attached.
        view.findViewById(R.id.bottom_button).setOnClickListener(v -> {
            callback.onMoreHearsClicked();
            dismiss();
        });
        view.findViewById(R.id.dialog_placeholder).setOnClickListener(v -> {
            callback.onFinishGameClicked();
            dismiss();
        });

        view.findViewById(R.id.match_ads_button_empty).setOnClickListener(v -> {
            callback.onBuyHeartsClicked();
            dismiss();
        });
    }

    interface Callback {
        void onMoreHearsClicked();
        void onBuyHeartsClicked();
        void onFinishGameClicked();
    }
}
