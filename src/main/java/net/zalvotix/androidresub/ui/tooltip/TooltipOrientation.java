package net.zalvotix.androidresub.ui.tooltip;

/**
 * Ориентация тултипа.
 */

public enum TooltipOrientation {
    /**
     * Если TOP значит все отображается наверх.
     */
    TOP,
    /**
     * BOTTOM значит все отображается внизу.
     */
    BOTTOM
}
