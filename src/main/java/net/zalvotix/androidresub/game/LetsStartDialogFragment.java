/*
 * Shows a full-screen start dialog whose text depends on an int hearts argument, and reports the
 * confirm button to the host through Callback. The no-argument factory stores -1, which selects
 * placeholder text instead of the formatted hearts message. The confirm button calls the host and
 * then dismisses; a tap on the backdrop only dismisses.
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

public class LetsStartDialogFragment extends DialogFragment {

    static final String TAG = LetsStartDialogFragment.class.getSimpleName();

    private static final String HEARTS_EXTRA = "hearts_extra";
    /**
     * Sentinel meaning "no hearts count". A real count of -1 cannot be shown, because it takes the
     * same branch as the sentinel.
     */
    private static final int NO_HEARTS_VALUE = -1;

    private Callback callback;

    public static LetsStartDialogFragment newInstance(int extra) {

        Bundle bundle = new Bundle();
        bundle.putInt(HEARTS_EXTRA, extra);

        LetsStartDialogFragment fragment = new LetsStartDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static LetsStartDialogFragment newInstance() {
        return newInstance(NO_HEARTS_VALUE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement Callback.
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
        return inflater.inflate(R.layout.layout_dialog_lets_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = view.findViewById(R.id.oops_dialog_text);

        Bundle args = getArguments();
        // Both factories set arguments, so this branch normally runs. Without arguments, the text
        // keeps its value from the layout.
        if (args != null) {
            maybeInitOnExtra(text, args);
        }

        view.findViewById(R.id.bottom_button).setOnClickListener(v -> {
            callback.onGotItClicked();
            dismiss();
        });
        view.findViewById(R.id.dialog_placeholder).setOnClickListener(v -> dismiss());
    }

    private void maybeInitOnExtra(TextView text, Bundle args) {
        // A missing key also reads as the sentinel, so it gets the placeholder text as well.
        int hearts = args.getInt(HEARTS_EXTRA, NO_HEARTS_VALUE);
        if (hearts == NO_HEARTS_VALUE) {
            initOnNoExtra(text);
        } else {
            // For example, hearts 3 is formatted into the string resource, and then each braced
            // span in the result is matched by the lazy pattern.
            text.setText(TooltipItemsFactory.boldSpannable(getString(R.string.lets_play_body, hearts), "\\{.*?\\}"));
        }
    }

    private void initOnNoExtra(TextView text) {
        text.setText(getString(R.string.game_dlg_game_over_body_placeholder));
    }

    interface Callback {
        void onGotItClicked();
    }
}
