/*
 * A compound view that shows a moves counter, an optional moves limit and a placeholder group.
 * Each constructor inflates game_moves_view into this FrameLayout and binds the child views in
 * init(). setMoves and setMovesLimit update their text and then play a short scale pulse on the
 * changed label. placeholderVisible toggles the whole placeholder group independently of the
 * counters.
 */
package net.zalvotix.androidresub.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Group;

import net.zalvotix.androidresub.R;

public class GameMovesView extends FrameLayout {
    private TextView movesView;
    private TextView movedLimitView;
    private Group placeholderGroup;
    private TextView placeholderTextView;

    public GameMovesView(@NonNull Context context) {
        super(context);
        init();
    }

    public GameMovesView(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameMovesView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop on, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GameMovesView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.game_moves_view, this);
        movesView = findViewById(R.id.game_moves_counter);
        movedLimitView = findViewById(R.id.moves_limit);
        placeholderGroup = findViewById(R.id.group_placeholder);
        placeholderTextView = findViewById(R.id.white_text);
    }

    /**
     * Replaces the counter text and pulses it with no delay.
     */
    public void setMoves(final int moves) {
        movesView.setText(String.valueOf(moves));
        scaleUpLabel(movesView, 0);
    }

    /**
     * A limit of zero means unlimited: the placeholder reads "Match Tiles" and the limit label is
     * hidden; any other value is formatted into the limit string and shown.
     */
    public void setMovesLimit(int movesLimit) {
        Resources resources = getResources();

        // The placeholder text is only set in this branch, so a later non-zero limit leaves "Match
        // Tiles" in place.
        if (movesLimit == 0) {
            placeholderTextView.setText("Match Tiles");
            movedLimitView.setVisibility(GONE);
        } else {
            movedLimitView.setText(
                    resources.getString(
                            R.string.game_moves_view_limit,
                            movesLimit
                    )
            );
            movedLimitView.setVisibility(VISIBLE);
        }

        // Pulses the limit label even when it was just set to GONE.
        scaleUpLabel(movedLimitView, 0);
    }

    /**
     * Starts a scale animation that shrinks the label to 80% and back to full size on both axes
     * over the platform's medium animation time, after the given delay, and returns the running
     * animator.
     */
    private Animator scaleUpLabel(TextView text, long delay) {
        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(text,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.8f, 1f));
        scaleUp.setDuration(text.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        scaleUp.setStartDelay(delay);
        scaleUp.start();
        return scaleUp;
    }

    public void placeholderVisible(final boolean isVisible) {
        placeholderGroup.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
