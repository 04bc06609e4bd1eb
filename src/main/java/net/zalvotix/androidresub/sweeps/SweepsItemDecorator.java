/*
 * Spaces the rows of the sweep center RecyclerView according to their position, and draws a
 * divider drawable over rows whose SweepRow asks for one. The adapter passed in is read during
 * drawing to look up each row.
 */
package net.zalvotix.androidresub.sweeps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.black.sweepcenter.SweepCenterAdapter;
import net.zalvotix.androidresub.black.sweepcenter.SweepRow;
import net.zalvotix.androidresub.util.DisplayUtils;

public class SweepsItemDecorator extends RecyclerView.ItemDecoration {

	private final Drawable divider;
	private final SweepCenterAdapter sweepCenterAdapter;

	public SweepsItemDecorator(Context context, SweepCenterAdapter sweepCenterAdapter) {
		divider = context.getResources().getDrawable(R.drawable.divider);
		this.sweepCenterAdapter = sweepCenterAdapter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
		// Layout position is used here, while onDrawOver uses adapter position; a negative
		// position leaves outRect as it was passed in.
		final int itemPostion = params.getViewLayoutPosition();

		if (parent.getAdapter() != null && itemPostion > -1) {
			if (itemPostion == 0) {
				//top item
				outRect.set(0, DisplayUtils.intToDp(6, view.getContext()), 0, 0);
			} else {
				//bottom item
				if (itemPostion == parent.getAdapter().getItemCount() - 2) {
					outRect.set(0,
							DisplayUtils.intToDp(12, view.getContext()),
							0,
							DisplayUtils.intToDp(2, view.getContext()));
				} else {
					//between items
					outRect.set(0,
							DisplayUtils.intToDp(2, view.getContext()),
							0,
							DisplayUtils.intToDp(2, view.getContext()));
				}
			}
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.ViewHolder vh = parent.findContainingViewHolder(child);
			if (vh != null) {
				// NO_POSITION (-1), as for a row being removed, is skipped; every item in the
				// adapter list must be a SweepRow for the cast below.
				final int itemPosition = vh.getAdapterPosition();
				if (itemPosition > -1) {
					final SweepRow sweepRow = (SweepRow) sweepCenterAdapter.getItems().get(itemPosition);
					if (sweepRow.hasDecor()) {
						RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
						// Puts the divider's bottom edge intToDp(6) above the child's top, shifted
						// by the bottom margin. With top 300, margin 0, divider height 2 and
						// intToDp(6) giving 18, it spans 280 to 282.
						final int top = child.getTop() + params.bottomMargin - divider.getIntrinsicHeight() - DisplayUtils.intToDp(6, parent.getContext());
						final int bottom = top + divider.getIntrinsicHeight();
						divider.setBounds(child.getLeft(), top, child.getRight(), bottom);
						divider.draw(c);
					}
				}
			}
		}
	}
}
