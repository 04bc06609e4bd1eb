/*
 * Decides whether to show the season ranking tutorial step and, if so, shows it with a skip
 * button. renderUnclaimedTutorial goes on only when an activity is given, the tutorial was not
 * skipped, this step was not yet shown, and both earlier sweep center masks were shown. It marks
 * the step shown before building the view, so a later call returns early.
 */
package net.zalvotix.androidresub.tutorial;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;

public class SweepCenterSeasonRanking {

    private final Button skipButtonView;
    private final TutorialPrefs prefs;

    public SweepCenterSeasonRanking(final View content, final TutorialPrefs prefs) {
        this.prefs = prefs;

        skipButtonView = content.findViewById(R.id.skip_tutorial);
    }

    public void renderUnclaimedTutorial(AppCompatActivity activity) {

        if (activity == null) {
            return;
        }

        if (prefs.isSkipped()) {
            return;
        }

        if (prefs.isTutorialRankingShown()) {
            return;
        }

        if (!prefs.isSweepCenterButtonAndTimerMaskShown() || !prefs.isSweepCenterButtonMaskShown()) {
            return;
        }

        prefs.tutorialRankingShown();

        TutorialSweepCenterSeasonRankingView rankView =
                TutorialModule.provideTutorialSweepCenterSeasonRankingView(activity);

        // Finishing the mask hides the skip button. Pressing skip instead records the skip, hides
        // the button and hides the ranking view.
        Runnable onMaskAction = () -> skipButtonView.setVisibility(View.GONE);
        rankView.renderMask(onMaskAction);

        skipButtonView.setVisibility(View.VISIBLE);
        skipButtonView.setOnClickListener(v -> {
            prefs.skip();
            skipButtonView.setVisibility(View.GONE);
            rankView.hide();
        });
    }
}
