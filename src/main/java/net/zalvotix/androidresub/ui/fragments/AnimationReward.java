/*
 * Computes an offset from the token drawable's intrinsic size and passes it, with fixed values, to
 * SlotsActivity.animateObjects for the given frame.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class AnimationReward {
	public static void playAnimation(final SlotsActivity activity, final FrameLayout frameLayout) {
		Drawable d = activity.getResources().getDrawable(R.drawable.animate_token);
		int width = (int) (409.5f - d.getIntrinsicWidth() / 2f);
		int height = (int) (171.5f - d.getIntrinsicHeight() / 1.5f);
		// The count argument is (int) max(5, ln 1000 ≈ 6.91), which gives 6.
		activity.animateObjects(frameLayout,
				(int)Math.max(5, Math.log(1000)), width + 614, height + 614, 368, 48, R.drawable.animate_token, 0.8f, 0.1f);
	}
}
