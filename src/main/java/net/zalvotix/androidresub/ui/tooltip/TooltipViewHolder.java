/*
 * Picks the top or bottom tooltip implementation from the orientation, then hands title, message
 * and click action to it through the TooltipView interface; callers take the widget from getView.
 */
package net.zalvotix.androidresub.ui.tooltip;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import net.zalvotix.androidresub.ui.tooltip.ui.TooltipBottomView;
import net.zalvotix.androidresub.ui.tooltip.ui.TooltipTopView;
import net.zalvotix.androidresub.ui.tooltip.ui.TooltipView;

/**
 * По переданной ориентации создаёт view тултипа.
 */

public class TooltipViewHolder {


    /**
     * View тултипа.
     */
    private TooltipView tooltipView;

    /**
     * @param context     - контекст
     * @param orientation - ориентация тултипа
     */

    public TooltipViewHolder(Context context, TooltipOrientation orientation) {
        // Both views are built without attributes and start INVISIBLE, so the caller must show
        // them; a null orientation throws NullPointerException here.
        switch (orientation) {
            case TOP: {
                tooltipView = new TooltipTopView(context, null);
                break;
            }

            case BOTTOM: {
                tooltipView = new TooltipBottomView(context, null);
                break;
            }
        }
    }

    /**
     * @return - view тултипа.
     */
    public View getView() {
        return tooltipView.getView();
    }

    /**
     * Calling again replaces the title, the text and the button listener.
     */
    public void bind(String title, SpannableStringBuilder text, Runnable onClickListener) {
        tooltipView.setTitle(title);
        tooltipView.setText(text);
        tooltipView.setOnButtonClickListener(onClickListener);
    }


}
