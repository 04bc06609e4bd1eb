/*
 * Shows the lobby season tutorial step over a given view and reports when the user taps through
 * it. show() runs only after the ranking step was shown, and only while the tutorial is neither
 * skipped nor past this step; it records this step as shown before drawing. It cuts a rectangular
 * window around the target, inflates the lobby text with the user's rank, sizes the inner mask to
 * the target once both are laid out, and shows a skip button. Tapping the overlay finishes the
 * step and notifies the server; tapping skip records the skip and clears the overlay through
 * hide().
 */
package net.zalvotix.androidresub.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.common.UserRank;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;
import net.zalvotix.androidresub.ui.tooltip.TooltipItemsFactory;
import net.zalvotix.androidresub.util.RxLogger;

public interface TutorialLobbySeasonView {

    void show(View viewForMask, Runnable onCompleted);

    void hide();

    class Impl implements TutorialLobbySeasonView {

        private final TutorialMaskRectangular tutorialView;
        private final Button skipButtonView;
        private final TutorialPrefs prefs;

        public Impl(final ViewGroup content, final TutorialPrefs prefs) {
            tutorialView = content.findViewById(R.id.tutorial_overlay);
            skipButtonView = content.findViewById(R.id.skip_tutorial);
            this.prefs = prefs;
        }

        @Override
        public void show(View viewForMask, Runnable onCompleted) {

            // No overlay in this layout means nothing can be shown, and the step is not marked as
            // shown.
            if (tutorialView == null) {
                return;
            }

            if (prefs.isSkipped()) {
                return;
            }

            // This step follows the ranking step, so it waits until that one has been recorded.
            if (!prefs.isTutorialRankingShown()) {
                return;
            }

            if (prefs.isSeasonRankShown()) {
                return;
            }

            // Recorded before anything is drawn, so a second call returns at the check above even
            // if this display is never tapped.
            prefs.seasonRankShown();

            // Clears children left from an earlier step before this step's layout is added.
            tutorialView.removeAllViews();
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.createTutorialWindow(viewForMask);

            tutorialView.setOnClickListener(v -> {
                tutorialView.setVisibility(View.GONE);

                // The result of the finish request is discarded and errors are only logged; the
                // overlay is already hidden whatever the outcome.
                TutorialModule.provideTutorialService()
                        .tutorial2FinishedRequest()
                        .observeOn(Schedulers.io())
                        .ignoreElement()
                        .subscribe(() -> {
                            // ignore
                        }, RxLogger.throwable());
                skipButtonView.setVisibility(View.GONE);

                // Runs right after the overlay and skip button are hidden, while the server
                // request may still be in flight.
                onCompleted.run();
            });

            Context context = viewForMask.getContext();

            View view = LayoutInflater.from(context)
                    .inflate(R.layout.tutorial_2_lobby, tutorialView, false);

            // Falls back to rank 1 when the initialize data, the user, its rank object or the rank
            // value is missing, since each map step turns a null into an empty Optional.
            long rank = Optional.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getUserRank)
                    .map(UserRank::getRank)
                    .orElse(1L);

            TextView text = view.findViewById(R.id.tutorial_2_lobby_text);
            String tutorialSeason = context.getString(R.string.tutorial_2_lobby, rank);
            // The lazy pattern matches each brace-enclosed span on its own, so {a} and {b} in one
            // string are two matches rather than one spanning both.
            text.setText(TooltipItemsFactory.tutorialTextDecorator(
                    tutorialSeason, "\\{.*?\\}"));

            tutorialView.addView(view);
            View mask = view.findViewById(R.id.mask);

            // size the mask like the target once both have been laid out
            Observable.combineLatest(
                    RxView.globalLayouts(viewForMask).take(1),
                    RxView.globalLayouts(mask).take(1),
                    (unit, unit2) -> Unit.INSTANCE
            ).doOnNext((unit) -> {

                // combineLatest emits only after both sources have emitted, and take(1) limits
                // each to its first layout, so the mask is sized once, after both views were laid
                // out.
                int width = viewForMask.getWidth();
                int height = viewForMask.getHeight();

                ViewGroup.LayoutParams layoutParams = mask.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;

                // Setting the params back and requesting layout makes the new size take effect.
                mask.setLayoutParams(layoutParams);
                mask.invalidate();
                mask.requestLayout();
            }).subscribe();

            skipButtonView.setVisibility(View.VISIBLE);
            skipButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipButtonView.setVisibility(View.GONE);
                    // Skip is recorded, but unlike a tap on the overlay, onCompleted is not run
                    // and no finish request is sent.
                    prefs.skip();
                    hide();
                }
            });
        }

        @Override
        public void hide() {
            // Removes the inflated lobby layout so a later show() starts from an empty overlay.
            tutorialView.removeAllViews();
            tutorialView.setVisibility(View.GONE);
        }
    }
}
