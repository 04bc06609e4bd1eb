/*
 * Builds the tutorial views, preferences and network service through static factory methods. Each
 * view is attached to the activity's content root, while its TutorialPrefs is built from the
 * application context, so all of them read and write the same private "tutorial_prefs" file. Each
 * call returns a new instance, and no object is cached here.
 */
package net.zalvotix.androidresub.tutorial.di;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.tutorial.TutorialLobbySeasonView;
import net.zalvotix.androidresub.tutorial.TutorialSweepCenterSeasonRankingView;
import net.zalvotix.androidresub.tutorial.TutorialSweepCenterView;
import net.zalvotix.androidresub.tutorial.domain.TutorialApi;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;
import net.zalvotix.androidresub.tutorial.domain.TutorialService;

public class TutorialModule {
    public static TutorialPrefs providePrefs(Context context) {
        return new TutorialPrefs(provideSharedPref(context));
    }

    public static TutorialSweepCenterView provideSweepcenterTutorialView(final Activity activity) {
        // The view's overlay and skip button must exist inside this content root for the lookup in
        // Impl to find them.
        return new TutorialSweepCenterView.Impl(activity.<ViewGroup>findViewById(android.R.id.content), TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()));
    }

    public static TutorialLobbySeasonView provideTutorialLobbySeasonView(final Activity activity) {
        return new TutorialLobbySeasonView.Impl(activity.<ViewGroup>findViewById(android.R.id.content), TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()));
    }

    public static TutorialSweepCenterSeasonRankingView provideTutorialSweepCenterSeasonRankingView(final Activity activity) {
        return new TutorialSweepCenterSeasonRankingView.Impl(activity.<ViewGroup>findViewById(android.R.id.content), TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()));
    }

    public static TutorialService provideTutorialService() {
        final TutorialApi tutorialApi = RetrofitApiFactory.create(TutorialApi.class);
        // Network calls are subscribed on the RxJava I/O scheduler.
        return new TutorialService.Impl(tutorialApi, Schedulers.io());
    }

    private static SharedPreferences provideSharedPref(Context context) {
        // MODE_PRIVATE limits the file to this app, and all TutorialPrefs instances share it under
        // the same name.
        return context.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Only static factories are used, so instances are blocked.
     */
    private TutorialModule() {
    }
}
