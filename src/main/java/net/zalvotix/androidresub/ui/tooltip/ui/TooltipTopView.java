/*
 * Same widget as the bottom variant but inflating tool_tip_view, giving the top-oriented tooltip;
 * it fills its title, message and button children for TooltipView.
 */
package net.zalvotix.androidresub.ui.tooltip.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.zalvotix.androidresub.R;

public class TooltipTopView extends FrameLayout implements TooltipView {

    /**
     * поля тултипа.
     */

    private TextView titleView;

    private TextView messageView;

    private View buttonView;

    public TooltipTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views directly under this FrameLayout,
        // which is why getView can return this itself.
        inflate(context, R.layout.tool_tip_view, this);
        // Hidden until the caller changes visibility.
        setVisibility(INVISIBLE);

        // Must run after inflate; tool_tip_view must define all three ids.
        titleView = findViewById(R.id.tool_tip_view_title);
        messageView = findViewById(R.id.tool_tip_view_text);
        buttonView = findViewById(R.id.tool_tip_view_button);

    }


//-------------------------------------------------------------

    /**
     * Устанавливает тайтл в вью.
     *
     * @param text - строка тайтла.
     */
    @Override
    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Устанавливает текст в вью.
     *
     * @param text - строка с текстом.
     */
    @Override
    public void setText(SpannableStringBuilder text) {
        messageView.setText(text);
    }


    /**
     * Устанавливает слушатель для кнопки.
     *
     * @param onButtonClick - функция клика.
     */
    @Override
    public void setOnButtonClickListener(Runnable onButtonClick) {
        // The lambda defers to the Runnable at click time; a later call replaces this listener.
        buttonView.setOnClickListener(v -> {
            onButtonClick.run();
        });
    }

//-------------------------------------------------------------

    /**
     * @return - этот view.
     */
    @Override
    public View getView() {
        return this;
    }

}
