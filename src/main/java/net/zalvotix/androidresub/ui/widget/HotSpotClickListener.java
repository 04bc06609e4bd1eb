/*
 * Abstract click listener that holds one HotSpot, set at construction, so a subclass's onClick can
 * read it through getHotSpot.
 */
package net.zalvotix.androidresub.ui.widget;

import android.view.View;

import net.zalvotix.androidresub.model.initialize.HotSpot;

public abstract class HotSpotClickListener implements View.OnClickListener {
    private HotSpot hs;

    public HotSpotClickListener(HotSpot hs) {
        this.hs = hs;
    }

    public HotSpot getHotSpot() {
        return hs;
    }
}
