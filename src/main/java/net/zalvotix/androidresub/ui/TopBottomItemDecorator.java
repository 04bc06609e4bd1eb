/*
 * Adds spacing above the first row and below the last row of a RecyclerView, and leaves the other
 * rows flush.
 */
package net.zalvotix.androidresub.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.util.DisplayUtils;

public class TopBottomItemDecorator extends RecyclerView.ItemDecoration
{
    /**
     * Spacing amount, converted for each item with DisplayUtils.intToDp and that item's context.
     */
    private final int value;

    public TopBottomItemDecorator(int value) {this.value = value;}

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Uses the layout position, so the offsets follow where the row sits now.
        int imagePosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // Without an adapter the item count is unknown, so no offset is set.
        if (parent.getAdapter() != null)
        {
            int itemCount = parent.getAdapter().getItemCount();

            // Add bottom margin only for the last item
            if (imagePosition == itemCount - 1)
                outRect.set(0,  0, 0, DisplayUtils.intToDp(value, view.getContext()));

            // Add top margin only for the first item
            if (imagePosition == 0)
                outRect.set(0, DisplayUtils.intToDp(value, view.getContext()), 0, 0);
        }
    }
}
