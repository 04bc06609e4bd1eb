/*
 * Applies the schedule row's three visual states (selected, active, default) to any number of text
 * views. Each state has two decorators: one sets both colour and size, the other sets only colour.
 * Each public method streams its varargs views through one fixed decorator in argument order, so a
 * single call restyles a whole group of labels. With no views passed, nothing happens.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;

import net.zalvotix.androidresub.R;

class ScheduleTextDecorator {

	@FunctionalInterface
	public interface Decorator {
		void apply(@NonNull final TextView view);
	}

	/**
	 * Selected state uses the expired colour at 10 dip, active uses the selected colour at 13 dip,
	 * and default uses the next colour at 10 dip. Only the active state enlarges the text.
	 */
	private final Decorator decoratorTextSizeAndColorSelected = view -> {
		view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.schedule_expired_color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	};
	private final Decorator decoratorTextSizeAndColorActive = view -> {
		view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.schedule_selected_color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
	};
	private final Decorator decoratorTextSizeAndColorDefault = view -> {
		view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.schedule_next_color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	};

	/**
	 * Colour-only variants leave text size as it already is, so labels styled this way keep
	 * whatever size they last had.
	 */
	private final Decorator decoratorColorSelected = view ->
			view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.schedule_expired_color));
	private final Decorator decoratorColorActive = view ->
			view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.schedule_selected_color));
	private final Decorator decoratorColorDefault = view ->
			view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.schedule_next_color));

	/**
	 * Each view is passed to the decorator independently, and the size is given in dip units so it
	 * scales with screen density.
	 */
	void selectedApply(@NonNull final TextView... views) {
		Stream.of(views).forEach(decoratorTextSizeAndColorSelected::apply);
	}

	void activeApply(@NonNull final TextView... views) {
		Stream.of(views).forEach(decoratorTextSizeAndColorActive::apply);
	}

	void defaultApply(@NonNull final TextView... views) {
		Stream.of(views).forEach(decoratorTextSizeAndColorDefault::apply);
	}

	void selectedColorApply(@NonNull final TextView... views) {
		Stream.of(views).forEach(decoratorColorSelected::apply);
	}

	void activeColorApply(@NonNull final TextView... views) {
		Stream.of(views).forEach(decoratorColorActive::apply);
	}

	void defaultColorApply(@NonNull final TextView... views) {
		Stream.of(views).forEach(decoratorColorDefault::apply);
	}
}
