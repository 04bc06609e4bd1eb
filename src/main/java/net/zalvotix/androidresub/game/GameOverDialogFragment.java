/*
 * Shows one full-screen end-of-game dialog in three variants: game over with a step count, a win
 * with rating points, and an interrupt prompt. Each factory stores the variant's enum name and its
 * number in the arguments Bundle. onViewCreated reads the name back and shows the matching body
 * group while hiding the other two. It also sets the title, the button images and the click
 * handlers. Every button reports to the host's Callback, cast in onAttach, and then dismisses,
 * except the interrupt variant's top button, which only dismisses.
 */
package net.zalvotix.androidresub.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Stream;

import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.tooltip.TooltipItemsFactory;

public class GameOverDialogFragment extends DialogFragment {

    static final String TAG = GameOverDialogFragment.class.getSimpleName();

    interface Callback {
        void onPlayAgainClicked();
        void onMainMenuClicked();
        void onExitTheGameClicked();
    }

    /**
     * Holds the GameDialogTypes constant as its name() string. onViewCreated turns it back into
     * the enum with valueOf, which throws if the stored name matches no constant.
     */
    private static final String TYPE_EXTRA = "type_extra";

    private static final String STEPS_EXTRA = "step_extra";
    private static final String RATING_POINT_EXTRA = "rating_point_extra";

    private Callback callback;

    /**
     * Stores only the step count; the rating key stays absent, and the GAME_OVER branch never
     * reads it.
     */
    public static GameOverDialogFragment newInstance(int steps) {
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_EXTRA, GameDialogTypes.GAME_OVER.name());
        bundle.putInt(STEPS_EXTRA, steps);

        GameOverDialogFragment fragment = new GameOverDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The points are stored as a long, so the WON branch must read them with getLong. A getInt on
     * this key would return its default instead.
     */
    static GameOverDialogFragment newInstanceGameWon(long ratingPoints) {
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_EXTRA, GameDialogTypes.WON.name());
        bundle.putLong(RATING_POINT_EXTRA, ratingPoints);

        GameOverDialogFragment fragment = new GameOverDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    static GameOverDialogFragment newInstanceGameInterrupt() {
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_EXTRA, GameDialogTypes.INTERRUPT.name());

        GameOverDialogFragment fragment = new GameOverDialogFragment();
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
        return inflater.inflate(R.layout.layout_dialog_game_over, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title);
        // A tap on the backdrop counts as play again in every variant, including INTERRUPT, where
        // the top button only closes the dialog.
        view.findViewById(R.id.dialog_placeholder).setOnClickListener(v -> {
            callback.onPlayAgainClicked();
            dismiss();
        });

        ImageView topButton = view.findViewById(R.id.top_button);
        ImageView bottomButton = view.findViewById(R.id.bottom_button);

        Bundle args = getArguments();
        // Each factory sets arguments, so a null value here means the fragment was built some
        // other way. Throwing now stops execution before the type lookup below.
        if (args == null) {
            throw new IllegalStateException("Missing args!");
        }

        View topBadge = view.findViewById(R.id.top_bage);
        View bottomBadge = view.findViewById(R.id.bottom_bage);

        Group gameOverGroup = view.findViewById(R.id.game_over_body_group);
        Group gameWonGroup = view.findViewById(R.id.game_won_body_group);
        Group gameInterruptGroup = view.findViewById(R.id.game_interrupt_body_group);

        // valueOf throws NullPointerException if the type key is missing, and
        // IllegalArgumentException if the key names no constant.
        GameDialogTypes type = GameDialogTypes.valueOf(args.getString(TYPE_EXTRA));
        switch (type) {
            case GAME_OVER:
                title.setText(R.string.game_dlg_game_over);
                final TextView bodyGameOver = view.findViewById(R.id.body_game_over);
                // The step count is formatted into the string resource first, and then the braced
                // spans in the result are matched. A missing count shows as 0.
                bodyGameOver.setText(TooltipItemsFactory.boldSpannable(getString(R.string.game_dlg_game_over_body,
                        args.getInt(STEPS_EXTRA, 0)), "\\{.*?\\}"));

                // Visits all three groups, so exactly one is visible whatever visibility the
                // layout started with.
                Stream.of(gameOverGroup, gameWonGroup, gameInterruptGroup).forEach(
                        group -> group.setVisibility(group.equals(gameOverGroup) ? View.VISIBLE : View.GONE));

                topButton.setOnClickListener(v -> {
                    callback.onPlayAgainClicked();
                    dismiss();
                });
                bottomButton.setOnClickListener(v -> {
                    callback.onMainMenuClicked();
                    dismiss();
                });
                // Game over and win keep only the top badge; the interrupt case hides the top
                // badge instead.
                bottomBadge.setVisibility(View.GONE);
                break;
            case WON:
                title.setText(R.string.game_dlg_won);

                Stream.of(gameOverGroup, gameWonGroup, gameInterruptGroup).forEach(
                        group -> group.setVisibility(group.equals(gameWonGroup) ? View.VISIBLE : View.GONE));

                TextView bodyGameWon = view.findViewById(R.id.body_won_top);
                // The "%,d" pattern adds locale grouping separators, so 12345 points show as
                // "+12,345" in an English locale. String.format does not add a plus sign by
                // itself, which is why the prefix is concatenated.
                bodyGameWon.setText("+" + String.format(Locale.getDefault(), "%,d", args.getLong(RATING_POINT_EXTRA, 0)));
                topButton.setImageResource(R.drawable.play_more_button);

                topButton.setOnClickListener(v -> {
                    callback.onPlayAgainClicked();
                    dismiss();
                });

                bottomButton.setOnClickListener(v -> {
                    callback.onMainMenuClicked();
                    dismiss();
                });
                bottomBadge.setVisibility(View.GONE);
                break;
            case INTERRUPT:
                title.setText(R.string.game_dlg_exit);

                Stream.of(gameOverGroup, gameWonGroup, gameInterruptGroup).forEach(
                        group -> group.setVisibility(group.equals(gameInterruptGroup) ? View.VISIBLE : View.GONE));

                // GAME_OVER keeps both layout images, and WON replaces only the top one. INTERRUPT
                // replaces both images.
                topButton.setImageResource(R.drawable.to_the_game_button);
                // Closes the dialog without calling the host.
                topButton.setOnClickListener(v -> {
                    dismiss();
                });

                bottomButton.setImageResource(R.drawable.exit_the_game);
                bottomButton.setOnClickListener(v -> {
                    callback.onExitTheGameClicked();
                    dismiss();
                });
                topBadge.setVisibility(View.GONE);
                break;
        }
    }
}
