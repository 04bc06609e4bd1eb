/*
 * Drives a two-step tutorial overlay: the first step highlights one view with text below it, the
 * second highlights a rectangle with text above and an arrow button below, and a skip button can
 * end the tutorial. Flags in TutorialPrefs decide whether a step appears, so each mask method
 * returns early when the tutorial is disabled or skipped, or when that step is already recorded.
 * The first step records itself as soon as it is built. The second step is recorded only when its
 * overlay is tapped or when onPause runs after it was displayed. Taps on the second step are
 * published through clicks().
 */
package net.zalvotix.androidresub.tutorial;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;
import net.zalvotix.androidresub.ui.tooltip.TooltipItemsFactory;
import net.zalvotix.androidresub.util.DisplayUtils;

public interface TutorialSweepCenterView {
    void addButtonAndTimerMask(final Rect rect, final Runnable onClickAction);
    void addButtonMask(final View view, final Runnable onClickAction);
    void hide();
    void onResume(final FragmentManager fragmentManager, final int swipeMechanism);
    void onPause();
    boolean is24HoursRange();
    boolean isTutorialAfterCompletitionStep();
    Observable<Unit> clicks();
    void showLastPopupWithSkipButton(final FragmentManager fragmentManager);
    boolean isActive();

    /**
     * Shares one overlay view and one skip button between both steps, so building either step
     * first clears what the other left in the overlay.
     */
    class Impl implements TutorialSweepCenterView {
        private final TutorialPrefs prefs;
        /**
         * Emits once each time the second-step overlay is tapped; it has no replay, so only
         * subscribers attached before the tap see it.
         */
        private final PublishSubject<Unit> secondStepSubject = PublishSubject.create();
        private final PublishSubject<Boolean> visibilitySubject = PublishSubject.create();
        private TutorialMaskRectangular tutorialView;
        private final Button skipButtonView;
        /**
         * Set only when the second step is actually built, so that onPause can record that step
         * even if the user never taps it.
         */
        private boolean buttonAndTimerMaskDisplayed;

        /**
         * Both views are looked up in parent, so parent must contain the tutorial_overlay and
         * skip_tutorial ids or later calls on these fields will fail.
         */
        public Impl(final ViewGroup parent, final TutorialPrefs prefs) {
            this.prefs = prefs;
            this.tutorialView = parent.findViewById(R.id.tutorial_overlay);
            this.skipButtonView = parent.findViewById(R.id.skip_tutorial);
        }

        @Override
        public boolean isActive() {
            // isDisabled in TutorialPrefs also counts a skipped tutorial, so skipping makes this
            // return false.
            return !prefs.isDisabled();
        }

        @Override
        public Observable<Unit> clicks() {
            return secondStepSubject;
        }

        @Override
        public boolean isTutorialAfterCompletitionStep() {
            return prefs.afterCompletePopup();
        }

        @Override
        public void addButtonMask(final View centerButton, final Runnable onClickAction) {
            final boolean disabled = this.prefs.isDisabled();
            // The disabled state is emitted before any early return, so it is published even when
            // no mask is drawn.
            this.visibilitySubject.onNext(disabled);
            if(disabled) {
                return;
            }

            // Once this step is recorded it is never built again, even in a new session, because
            // the flag is persisted.
            if(prefs.isSweepCenterButtonMaskShown()) {
                return;
            }

            if(prefs.isSkipped()) {
                return;
            }

            // Clears text and arrow views left by an earlier step before the new window is cut.
            tutorialView.removeAllViews();
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.createTutorialWindow(centerButton);
            // Tapping anywhere on the overlay hides it and hands control back to the caller;
            // nothing is recorded here because the step was already recorded when it was built.
            tutorialView.setOnClickListener(v -> {
                tutorialView.setVisibility(View.GONE);
                onClickAction.run();
            });

            final Context context = tutorialView.getContext();
            final View textView = LayoutInflater.from(context).inflate(R.layout.tutorial_above_text_layout, tutorialView, false);
            final TextView text = textView.findViewById(R.id.text);
            // The brace-matching pattern is passed to the factory together with the string.
            text.setText(TooltipItemsFactory.boldSpannable(context.getString(R.string.tutorial_undeground), "\\{.*?\\}"));
            tutorialView.addView(textView);

            // Position the text below the button once both have been laid out
            Observable.combineLatest(
                    RxView.globalLayouts(centerButton).take(1L),
                    RxView.globalLayouts(textView).take(1L),
                    Pair::new)
                    .doOnNext(p -> {
                        // Centres the text horizontally on the button and places it 25 dp below
                        // it. For example, a button at x=100 that is 80 wide, with text 200 wide,
                        // gives 100 - (120 >> 1) = 40.
                        final int[] loc = new int[2];
                        centerButton.getLocationInWindow(loc);
                        textView.setX(loc[0] - (Math.abs(textView.getWidth() - centerButton.getWidth()) >> 1));
                        textView.setY(loc[1] + centerButton.getHeight() + DisplayUtils.intToDp(25, context));
                    })
                    .subscribe();

            // Recorded right after building, so leaving the screen without tapping still keeps
            // this step from showing again.
            prefs.sweepCenterButtonMaskShown();

            bindSkipButton();
        }

        @Override
        public void addButtonAndTimerMask(final Rect grantedTickets, final Runnable onClickAction) {
            final boolean disabled = this.prefs.isDisabled();
            this.visibilitySubject.onNext(disabled);
            if(disabled) {
                return;
            }

             // Reads the flag that is written on a tap or in onPause, so a step that was displayed
             // but never dismissed stays hidden next time.
             if(prefs.isSweepCenterButtonAndTimerMaskShown()) {
                 return;
             }

            if(prefs.isSkipped()) {
                return;
            }

            tutorialView.removeAllViews();
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.createTutorialWindow(grantedTickets);
            buttonAndTimerMaskDisplayed = true;
            // Hides the overlay, notifies clicks() subscribers, hides the skip button and only
            // then persists the step.
            tutorialView.setOnClickListener(v -> {
                tutorialView.setVisibility(View.GONE);
                secondStepSubject.onNext(Unit.INSTANCE);
                skipButtonView.setVisibility(View.GONE);
                prefs.sweepCenterButtonAndTimerMaskShown();
            });

            final Context context = tutorialView.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View textView = inflater.inflate(R.layout.tutorial_above_text_layout, tutorialView, false);
            final TextView text = textView.findViewById(R.id.text);
            text.setText(TooltipItemsFactory.boldSpannable(context.getString(R.string.tutorial_above)));
            tutorialView.addView(textView);
            final View buttonView = inflater.inflate(R.layout.tutorial_arrow_button_layout, tutorialView, false);
            tutorialView.addView(buttonView);

            // Text goes above the highlighted area, arrow button below it
            Observable.combineLatest(
                    Observable.just(grantedTickets),
                    RxView.globalLayouts(textView),
                    RxView.globalLayouts(buttonView),
                    (rect, view, button) -> rect)
                    .take(1L)
                    .doOnNext(r -> {
                        // Centres the text on the rectangle and lifts it 18 dp above the top edge.
                        // For example, with top=400, a text height of 60 and 18 dp equal to 54 px,
                        // Y = 400 - 60 - 54 = 286.
                        textView.setX(r.left - (Math.abs(textView.getWidth() - r.width()) >> 1));
                        textView.setY(r.top - textView.getHeight() - DisplayUtils.intToDp(18, context));

                        // Starts from the rectangle's left edge plus half the width difference.
                        // For example, left=50, a rectangle 300 wide and a button 100 wide give 50
                        // + 100 = 150, which centres the button under the rectangle.
                        buttonView.setX(r.left + (Math.abs(buttonView.getWidth() - r.width()) >> 1));
                        buttonView.setY(r.bottom + DisplayUtils.intToDp(13, context));
                    })
                    .subscribe();

            bindSkipButton();
        }

        /**
         * Skipping persists the skip flag, which makes isDisabled true, so every later mask call
         * returns early.
         */
        public void bindSkipButton() {
            this.skipButtonView.setVisibility(View.VISIBLE);
            this.skipButtonView.setOnClickListener(v -> {
                this.prefs.skip();

                skipButtonView.setVisibility(View.GONE);
                tutorialView.removeAllViews();
                tutorialView.setVisibility(View.GONE);
            });
        }

        @Override
        public void hide() {
            this.tutorialView.setVisibility(View.GONE);
            // Publishes false here even though the mask methods publish the disabled flag on the
            // same subject.
            this.visibilitySubject.onNext(false);
        }

        @Override
        public void onResume(final FragmentManager parentFragmentManager, int swipeMechanism) {
            // Only hides the overlay when the tutorial became disabled or skipped; otherwise it
            // keeps whatever state it was left in.
            if(this.prefs.isDisabled()) {
                tutorialView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPause() {
            // Pausing after the button-and-timer step has been displayed marks it as shown, so it
            // is not shown again after returning.
            if(buttonAndTimerMaskDisplayed) {
                prefs.sweepCenterButtonAndTimerMaskShown();
            }
        }

        @Override
        public boolean is24HoursRange() {
            return this.prefs.is24HoursRangeAfterInit();
        }

        @Override
        public void showLastPopupWithSkipButton(final FragmentManager fragmentManager) {
        }
    }
}
