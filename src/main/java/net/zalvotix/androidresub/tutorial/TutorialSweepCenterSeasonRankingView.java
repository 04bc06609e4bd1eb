/*
 * Shows the season ranking tutorial step: a rectangular overlay with a window cut around a target
 * view and an explanation placed over it. renderMask opens the window with a 12 dp margin and
 * inflates the text from an HTML string. Once both views are laid out, it moves the layout so its
 * mask lines up horizontally with the target. Tapping the overlay hides it, records the step as
 * completed and runs the callback; hide() only hides the overlay.
 */
package net.zalvotix.androidresub.tutorial;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;

import kotlin.Unit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;
import net.zalvotix.androidresub.util.DisplayUtils;

public interface TutorialSweepCenterSeasonRankingView {

    void renderMask(Runnable onCompleted);

    void hide();

    class Impl implements TutorialSweepCenterSeasonRankingView {

        private View targetView;
        private TutorialMaskRectangular tutorialMaskView;
        private TutorialPrefs prefs;

        public Impl(final ViewGroup content, final TutorialPrefs prefs) {
            targetView = content.findViewById(R.id.tutorial_overlay_double_mask);
            tutorialMaskView = content.findViewById(R.id.tutorial_overlay_step_2);
            this.prefs = prefs;
        }

        @Override
        public void renderMask(final Runnable onCompleted) {
            tutorialMaskView.removeAllViews();
            tutorialMaskView.setVisibility(View.VISIBLE);

            tutorialMaskView.setOnClickListener(v -> {
                tutorialMaskView.setVisibility(View.GONE);
                // Only a tap on the overlay records completion; hide() leaves prefs unchanged.
                prefs.tutorial2SeasonCompleted();
                onCompleted.run();
            });

            final Context context = tutorialMaskView.getContext();
            // 12 dp is converted to pixels, and the overlay adds half of it on each side of the
            // target.
            tutorialMaskView.createTutorialWindow(targetView, DisplayUtils.dpToPx(12, context));

            View tutorialViewp =
                    LayoutInflater.from(context).inflate(R.layout.tutorial_2_season_ranking,
                            tutorialMaskView, false);

            TextView text = tutorialViewp.findViewById(R.id.text);

            String tutorialSeason = context.getString(R.string.tutorial_2_season_ranking2);

            // FROM_HTML_MODE_COMPACT needs API 24; older versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text.setText(Html.fromHtml(tutorialSeason, Html.FROM_HTML_MODE_COMPACT));
            } else {
                text.setText(Html.fromHtml(tutorialSeason));
            }

            View mask = tutorialViewp.findViewById(R.id.mask);

            tutorialMaskView.addView(tutorialViewp);

            // center the mask over the target once both have been laid out
            Observable.combineLatest(
                    RxView.globalLayouts(targetView).take(1),
                    RxView.globalLayouts(tutorialViewp).take(1),
                    (unit, unit2) -> Unit.INSTANCE
            ).doOnNext(unit -> {

                int[] location = new int[2];
                targetView.getLocationInWindow(location);

                int tutorialWidth = tutorialViewp.getWidth();
                int maskWidth = mask.getWidth();

                // Shift binds looser than minus, so this is (tutorialWidth - maskWidth) / 2. With
                // 300 and 100, coef is 100, and the layout starts 100 px left of the target, which
                // puts a horizontally centered mask at the target's left edge.
                int coef = tutorialWidth - maskWidth >> 1;

                tutorialViewp.setX(location[0] - coef);
                int halfOfView = targetView.getHeight() >> 1;
                // Vertical position is the target's top minus half its height, and abs keeps it
                // non-negative: a top of 40 and a height of 200 give 60 rather than -60.
                tutorialViewp.setY(Math.abs(location[1] - halfOfView));
            }).subscribe();

        }

        @Override
        public void hide() {
            tutorialMaskView.setVisibility(View.GONE);
        }
    }
}
