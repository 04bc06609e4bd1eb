/*
 * Binds one schedule entry to a row view for a RecyclerView. Construction looks up the row's
 * labels and play-now images once. bind() then picks one of three states: selected, playable or
 * neither. For that state it sets label texts, play-now visibility and artwork, and text styling
 * through a per-holder ScheduleTextDecorator. A listener set with setOnRowClickListener is invoked
 * with this holder when the play-now image is tapped.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {

	public interface OnRowClickListener {
		void onClick(@NonNull final ScheduleViewHolder holder);
	}

	private TextView prizeTextView;
	private TextView startsAtTextView;
	private TextView durationTextView;
	private TextView drawingInTextView;
	private TextView availableView;

	private ImageView playNowImageView;
	private ImageView playNowTextImageView;

	private OnRowClickListener clickListener;

	private ScheduleTextDecorator scheduleTextDecorator = new ScheduleTextDecorator();

	/**
	 * Inflates with attachToRoot false because the RecyclerView attaches the row itself; the
	 * parent is only used for layout params.
	 */
	public static ScheduleViewHolder inflate(@NonNull final LayoutInflater layoutInflater,
			ViewGroup parent) {

		return new ScheduleViewHolder(layoutInflater.inflate(R.layout.schedule_view_holder_row,
				parent, false));
	}

	/**
	 * Only the play-now image gets a click handler here; taps are routed through onRowClick to
	 * whichever listener is current at tap time.
	 */
	private ScheduleViewHolder(@NonNull final View itemView) {
		super(itemView);

		prizeTextView = itemView.findViewById(R.id.schedule_view_holder_row_prize);
		startsAtTextView = itemView.findViewById(R.id.schedule_view_holder_row_start_at);
		durationTextView = itemView.findViewById(R.id.schedule_view_holder_row_duration);
		drawingInTextView = itemView.findViewById(R.id.schedule_view_holder_row_drawing_in);
		availableView = itemView.findViewById(R.id.schedule_view_holder_row_available);

		playNowImageView = itemView.findViewById(R.id.schedule_view_holder_row_play_now);
		playNowImageView.setOnClickListener(this::onRowClick);
		playNowTextImageView = itemView.findViewById(R.id.schedule_view_holder_row_play_now_title);
	}

	/**
	 * Passing null clears the listener and marks the row view not clickable; the play-now image
	 * keeps its handler, which then does nothing.
	 */
	void setOnRowClickListener(@Nullable final OnRowClickListener click) {
		clickListener = click;
		itemView.setClickable(click != null);
	}

	private void onRowClick(@NonNull final View view) {
		// Reads the field once so the null check and the call use the same listener.
		final OnRowClickListener listener = clickListener;
		if (listener != null) {
			listener.onClick(this);
		}
	}

	/**
	 * Holders are reused for different items, so every branch sets visibility, status text and
	 * styling for all views; otherwise a previous item's state would remain. The selected check
	 * comes first, so a selected item is never shown as playable.
	 */
	void bind(@NonNull final ScheduleItem item) {

		final Context context = itemView.getContext();

		prizeTextView.setText(item.getCash());
		startsAtTextView.setText(item.getStartTimeInMillis());
		durationTextView.setText(item.getDurationMinutes());
		drawingInTextView.setText(item.getFinishTimeInMillis());

		if (item.isSelected()) {
			playNowImageView.setVisibility(View.GONE);
			playNowTextImageView.setVisibility(View.GONE);
			availableView.setText(context.getString(R.string.schedule_status_winner_selected));

			scheduleTextDecorator.selectedApply(startsAtTextView, durationTextView,
					drawingInTextView);
			scheduleTextDecorator.selectedColorApply(prizeTextView, availableView);
		} else if (item.isPlayable()) {
			// Premium versus classic artwork is chosen by looking up the item's game id in the
			// current Initialize data.
			if (Initialize.isIwPremiumGameById(Initialize.get(), item.getGameId())) {
				playNowImageView.setBackgroundResource(R.drawable.ic_premium_sweep_bg_patch);
				playNowTextImageView.setImageResource(R.drawable.ic_enter_premium_sweeps_button);
			} else {
				playNowImageView.setBackgroundResource(R.drawable.ic_classic_sweep_bg_patch);
				playNowTextImageView.setImageResource(R.drawable.ic_enter_classic_sweeps_button);
			}

			playNowImageView.setVisibility(View.VISIBLE);
			playNowTextImageView.setVisibility(View.VISIBLE);
			// Clears the status label so text from an earlier selected or soon state does not
			// remain on a reused row.
			availableView.setText("");

			scheduleTextDecorator.activeApply(startsAtTextView, durationTextView, drawingInTextView);
			// The prize and status labels only change colour in every state, while the time labels
			// also change size.
			scheduleTextDecorator.activeColorApply(prizeTextView, availableView);
		} else {
			playNowImageView.setVisibility(View.GONE);
			playNowTextImageView.setVisibility(View.GONE);
			availableView.setText(context.getString(R.string.schedule_status_soon));

			scheduleTextDecorator.defaultApply(startsAtTextView, durationTextView,
					drawingInTextView);
			scheduleTextDecorator.defaultColorApply(prizeTextView, availableView);
		}
	}
}
