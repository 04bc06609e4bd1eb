/*
 * A FrameLayout that inflates the bottom-oriented tooltip layout into itself and implements
 * TooltipView by writing to its title, message and button children.
 */
package net.zalvotix.androidresub.ui.tooltip.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.zalvotix.androidresub.R;

public class TooltipBottomView extends FrameLayout implements TooltipView {

    /**
     * Поля тултипа.
     */

    private TextView titleView;

    private TextView messageView;

    private View buttonView;

    public TooltipBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tool_tip_view_bottom, this);
        // Starts hidden; nothing in this class makes it visible, so showing it is left to the
        // caller.
        setVisibility(INVISIBLE);

        // These lookups follow the inflate call because the children exist only once the layout is
        // attached; tool_tip_view_bottom must hold all three ids.
        titleView = findViewById(R.id.tool_tip_view_title);
        messageView = findViewById(R.id.tool_tip_view_text);
        buttonView = findViewById(R.id.tool_tip_view_button);

    }


    //-------------------------------------------------------------
    @Override
    public void setTitle(String text) {
        titleView.setText(text);
    }

    @Override
    public void setText(SpannableStringBuilder text) {
        messageView.setText(text);
    }

    @Override
    public void setOnButtonClickListener(Runnable onButtonClick) {
        // Each call replaces the previous listener, and the Runnable runs only on click.
        buttonView.setOnClickListener(v -> {
            onButtonClick.run();
        });
    }

    //-------------------------------------------------------------

    /**
     * @return - этот view.
     */
    @Override
    public View getView(){
        return this;
    }
}
