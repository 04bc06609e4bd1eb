/*
 * Builds the game screen's objects by hand, with nothing cached. Each provider call creates a new
 * Match16Service over a new Retrofit API and wraps it in a view model factory with the IO and
 * Android main-thread schedulers. It then returns the model that factory creates, so two calls
 * give two independent view models, each with its own service.
 */
package net.zalvotix.androidresub.game.di;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.game.GamePrefs;
import net.zalvotix.androidresub.game.domain.GameLauncherViewModel;
import net.zalvotix.androidresub.game.domain.GameLauncherViewModelFactory;
import net.zalvotix.androidresub.game.domain.GameViewModel;
import net.zalvotix.androidresub.game.domain.GameViewModelFactory;
import net.zalvotix.androidresub.game.domain.Match16Service;
import net.zalvotix.androidresub.game.network.Match16Api;
import net.zalvotix.androidresub.network.RetrofitApiFactory;

public final class GameModule {
    private GameModule() {}

    /**
     * Callers that need a single GameViewModel must keep the returned instance, because every call
     * builds a fresh one.
     */
    public static GameViewModel provideViewModel() {
        GameViewModelFactory factory =
                new GameViewModelFactory(
                        provideMatch16Service(), Schedulers.io(), AndroidSchedulers.mainThread());

        return factory.create(GameViewModel.class);
    }

    public static GameLauncherViewModel provideGameLauncherViewModel() {
        GameLauncherViewModelFactory factory =
                new GameLauncherViewModelFactory(
                        provideMatch16Service(), Schedulers.io(), AndroidSchedulers.mainThread());

        return factory.create(GameLauncherViewModel.class);
    }

    private static Match16Api provideApi() {
        return RetrofitApiFactory.create(Match16Api.class);
    }

    private static Match16Service provideMatch16Service() {
        // The service gets the IO scheduler, so each request it returns subscribes off the main
        // thread.
        return new Match16Service.Impl(provideApi(), Schedulers.io());
    }

    public static GamePrefs providePrefs(final Context ctx) {
        return new GamePrefs(ctx);
    }
}
