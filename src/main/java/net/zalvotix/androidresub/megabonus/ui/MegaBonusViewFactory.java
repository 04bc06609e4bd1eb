/*
 * Builds the mega bonus views in code rather than from a layout file, giving each one a fresh id
 * from ViewCompat.generateViewId so several instances can sit in one hierarchy without clashing.
 * Every view gets FrameLayout.LayoutParams, so the caller is expected to add them to a FrameLayout
 * or a subclass of it.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

final class MegaBonusViewFactory {

    static MegaBonusTimerView createView(final Context context) {
        final MegaBonusTimerView view = new MegaBonusTimerView(context, null);
        view.setId(ViewCompat.generateViewId());
        // Fills the parent on both axes and is centered, so the timer view takes the whole
        // container.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);

        return view;
    }

    static ImageView createImageView(final Context context) {
        final ImageView view = new ImageView(context, null);
        view.setId(ViewCompat.generateViewId());
        // Full width but only as tall as its content, anchored to the bottom edge of the frame.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.BOTTOM;
        // Lets the ImageView resize its bounds to keep the drawable's aspect ratio, so the
        // wrap-content height follows the scaled image.
        view.setAdjustViewBounds(true);
        view.setLayoutParams(layoutParams);

        return view;
    }

    static MegaBonusSpeedupButtonView createSpeedUpButtonView(final Context context) {
        final MegaBonusSpeedupButtonView view = new MegaBonusSpeedupButtonView(context, null);
        view.setId(ViewCompat.generateViewId());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);

        return view;
    }

    static MegaBonusBageView createBageView(final Context context) {
        final MegaBonusBageView view = new MegaBonusBageView(context, null);
        view.setId(ViewCompat.generateViewId());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        // The badge starts hidden; whoever adds it must switch it to visible when it should show.
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Private, so the class serves only as a holder of static builders.
     */
    private MegaBonusViewFactory() {
    }
}
