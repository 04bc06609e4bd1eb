package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.util.DisplayUtils;

/**
 * Adds an equal vertical gap between schedule rows, none above the first or below the last.
 */
class ScheduleItemDecorator extends RecyclerView.ItemDecoration {

	private final int gap;

	ScheduleItemDecorator(Context context) {
		gap = DisplayUtils.intToDp(4, context);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
		// Each row after the first gets the gap above it.
		outRect.set(0, position > 0 ? gap : 0, 0, 0);
	}
}
