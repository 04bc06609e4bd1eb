package net.zalvotix.androidresub.ui.tooltip.ui;

import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * TooltipView - интерфейс вью тултипа.
 */

public interface TooltipView {
    /**
     * Устанавливает тайтл в вью.
     *
     * @param text - строка тайтла.
     */
    void setTitle(final String text);

    /**
     * Устанавливает текст в вью.
     *
     * @param text - строка с текстом.
     */
    void setText(final SpannableStringBuilder text);

    /**
     * Устанавливает слушатель для кнопки.
     *
     * @param onButtonClick - функция клика.
     */
    void setOnButtonClickListener(final Runnable onButtonClick);

    /**
     * @return - view тултипа.
     */
    View getView();
}
