/*
 * Binds one square cell of the game grid in a RecyclerView. It sizes the cell from the parent's
 * width, forwards taps to an OnRowClickListener, and animates the cell according to its GameState.
 * One ValueAnimator per holder drives the flip: OPEN plays it forward, CLOSE plays it in reverse,
 * and FlipListener receives each update. A matched cell fades and enlarges its highlight, then
 * shows the done mark and stops handling taps.
 */
package net.zalvotix.androidresub.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.game.domain.Cell;

public class GameViewHolder extends RecyclerView.ViewHolder {

    public interface OnRowClickListener {
        void onClick(final GameViewHolder holder);
    }

    /**
     * Runs from 0 to 1 and belongs to this holder, so the same animator is used for every bind the
     * holder receives.
     */
    private ValueAnimator flipAnimator = ValueAnimator.ofFloat(0f, 1f);

    public static GameViewHolder inflate(final LayoutInflater layoutInflater, ViewGroup parent, int spanCount) {
        View view = layoutInflater.inflate(R.layout.flip_main, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Integer division gives a square cell. For example, a parent measured at 1080 px wide
        // with spanCount 4 gives 270 by 270. The parent must already be measured, otherwise the
        // size comes out as 0.
        layoutParams.width = layoutParams.height = parent.getMeasuredWidth() / spanCount;
        view.setLayoutParams(layoutParams);
        return new GameViewHolder(view);
    }

    private ViewGroup container;
    private ViewGroup iconContainer;
    private ImageView done;
    private ImageView iconBack;
    private ImageView iconFront;
    private OnRowClickListener clickListener;
    private View iconBackContainer;

    private GameViewHolder(final View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.container);
        iconContainer = itemView.findViewById(R.id.icon_container);
        done = itemView.findViewById(R.id.done);

        iconBack = itemView.findViewById(R.id.icon_back);
        iconFront = itemView.findViewById(R.id.icon_front);
        iconBackContainer = itemView.findViewById(R.id.icon_back_container);

        itemView.setOnClickListener(this::onRowClick);

        flipAnimator.addUpdateListener(new FlipListener(iconFront, iconBackContainer));
        flipAnimator.setDuration(450);
    }

    void setOnRowClickListener(final OnRowClickListener clickListener) {
        this.clickListener = clickListener;
        // Clickability follows whether a listener is set, so a holder without a listener is not
        // clickable.
        itemView.setClickable(clickListener != null);
    }

    private void onRowClick(final View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    void bind(final Cell item) {
        itemView.getContext();

        // A value of -1 marks a cell with no icon. Such cells skip the state switch and show only
        // the done mark.
        if (item.drawableResId != -1) {
            iconBack.setBackgroundResource(item.drawableResId);
            // Restores the view listener that an earlier MATCH bind may have cleared, since
            // holders are recycled between positions.
            itemView.setOnClickListener(this::onRowClick);
            itemView.setClickable(clickListener != null);
            iconContainer.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);

            // A cell in UNDEFINED state matches no case, so no animation starts.
            switch (item.state) {
                case MATCH:
                    // Resets alpha and scale first, so the fade starts from an opaque, full-size
                    // square even if an earlier animation left it faded.
                    container.setAlpha(1.f);
                    container.setScaleX(1.f);
                    container.setScaleY(1.f);
                    container.setVisibility(View.VISIBLE);
                    container.setBackgroundResource(R.drawable.matched_square);
                    container.animate()
                            .alpha(0.f)
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(150)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Removes the highlight background once the fade ends.
                                    container.setBackground(null);
                                }
                            }).start();

                    iconContainer.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);

                    // Until the next bind of a cell with a drawable, this holder's view no longer
                    // calls onRowClick.
                    // setOnRowClickListener changes only the target, not this view listener.
                    itemView.setOnClickListener(null);
                    break;
                case OPEN:
                    // Plays the flip from 0 to 1 over 450 ms.
                    flipAnimator.start();
                    break;
                case CLOSE:
                    // reverse plays from the current position back to 0. If the animator is not
                    // running, it plays from the end, 1, back to 0.
                    flipAnimator.reverse();
                    break;
            }
        } else {
            // Cells with no drawable show the done mark at 0.9 opacity and keep whatever click
            // listener they already had.
            container.setBackground(null);
            iconContainer.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            done.setAlpha(0.9f);
        }
    }
}
