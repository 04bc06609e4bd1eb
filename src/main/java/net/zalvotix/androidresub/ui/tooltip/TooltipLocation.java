package net.zalvotix.androidresub.ui.tooltip;

import android.view.View;

/**
 * Edges of a tooltip's anchor view in window coordinates, taken when the location is created.
 */
public class TooltipLocation {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public TooltipLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        left = location[0];
        top = location[1];
        right = left + anchor.getWidth();
        bottom = top + anchor.getHeight();
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
