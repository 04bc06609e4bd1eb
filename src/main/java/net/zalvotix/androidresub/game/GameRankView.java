/*
 * Displays a rank number and a season progress percentage, inflated from a layout, and briefly
 * pulses whichever label was just updated. Each setter writes the text and then starts a scale
 * animation on that label with no delay.
 */
package net.zalvotix.androidresub.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import net.zalvotix.androidresub.R;

public class GameRankView extends FrameLayout {

    public GameRankView(Context context) {
        super(context);
        init();
    }

    public GameRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GameRankView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private TextView rankView;
    private TextView progressView;

    /**
     * Inflates with this view as the root, so the layout's children are attached here and
     * findViewById can resolve the two labels. Every constructor calls this, so both labels exist
     * before any setter runs.
     */
    private void init() {
        inflate(getContext(), R.layout.game_rank_view, this);

        rankView = findViewById(R.id.rank_level);
        progressView = findViewById(R.id.season_progress);
    }

    public void setRank(final long rank) {
        // Uses the plain decimal form of the rank, with no grouping separators.
        rankView.setText(String.valueOf(rank));

        scaleUpLabel(rankView, 0);
    }

    public void setProgress(final int progressPercent) {
        // The doubled percent sign prints a literal "%", so 75 becomes "75%" in default-locale
        // digits.
        progressView.setText(String.format(Locale.getDefault(), "%d%%", progressPercent));

        scaleUpLabel(progressView, 0);
    }

    private Animator scaleUpLabel(TextView label, long delay) {
        // Scales both axes from 1 up to 1.2 and back to 1, so the label ends at its original size.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(label,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        // Takes its duration from the platform's medium animation time, and returns the animator
        // after starting it.
        animator.setDuration(label.getResources().getInteger(android.R.integer.config_mediumAnimTime));

        animator.setStartDelay(delay);
        animator.start();

        return animator;
    }
}
