/*
 * Builds SeasonViewModel instances for the lobby and sweeps-center screens, scoped to either an
 * activity or a fragment. Each provider method builds a new SeasonService around a Retrofit-made
 * SeasonApi. It passes that service, the io scheduler and the Android main-thread scheduler to a
 * SeasonViewModelFactory tagged with the screen. ViewModelProvider keeps one SeasonViewModel per
 * owner under the class key, so the factory runs only for an owner that has none yet. A later
 * request for the other screen on the same owner returns the existing instance.
 */
package net.zalvotix.androidresub.season;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.season.remote.SeasonApi;
import net.zalvotix.androidresub.season.remote.SeasonService;

/**
 * Dependency module for all things SEASON
 */
public final class SeasonModule {

    /**
     * Runs on every provide call, even when the owner already holds a view model, because the
     * argument is evaluated before get.
     */
    private static SeasonService provideApiService() {
        SeasonApi api = RetrofitApiFactory.create(SeasonApi.class);
        return new SeasonService.Impl(api, Schedulers.io());
    }

    public static SeasonViewModel provideViewModelOnLobby(FragmentActivity activity) {
        return new ViewModelProvider(activity, new SeasonViewModelFactory(SeasonScreen.LOBBY,
            provideApiService(), Schedulers.io(), AndroidSchedulers.mainThread())).get(
            SeasonViewModel.class);
    }

    static SeasonViewModel provideViewModelOnLobby(Fragment fragment) {
        return new ViewModelProvider(fragment, new SeasonViewModelFactory(SeasonScreen.LOBBY,
            provideApiService(), Schedulers.io(), AndroidSchedulers.mainThread())).get(
            SeasonViewModel.class);
    }

    static SeasonViewModel provideViewModelOnSweepsCenter(Fragment fragment) {
        return new ViewModelProvider(fragment, new SeasonViewModelFactory(
            SeasonScreen.SWEEPS_CENTER, provideApiService(), Schedulers.io(),
            AndroidSchedulers.mainThread())).get(SeasonViewModel.class);
    }

    public static SeasonViewModel provideViewModelOnSweepsCenter(FragmentActivity activity) {
        return new ViewModelProvider(activity, new SeasonViewModelFactory(
            SeasonScreen.SWEEPS_CENTER, provideApiService(), Schedulers.io(),
            AndroidSchedulers.mainThread())).get(SeasonViewModel.class);
    }

    private SeasonModule() {
    }
}
