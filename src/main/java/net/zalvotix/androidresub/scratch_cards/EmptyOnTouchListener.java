/*
 * Because onTouch returns true, each event reports as handled and no touch gets past this view.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch event.
 */
public class EmptyOnTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
