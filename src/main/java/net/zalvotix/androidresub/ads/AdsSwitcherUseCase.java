/*
 * Decides whether in-game ads should run and, if so, emits a tick stream whose period comes from
 * initialization data.
 */
package net.zalvotix.androidresub.ads;

import android.util.Log;

import com.annimon.stream.Optional;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class AdsSwitcherUseCase {

    private final AtomicBoolean stopSignal = new AtomicBoolean();

    public Observable<Long> subject() {
        boolean adsAvailable = adsAvailable();
        Log.d("AdsSwitcherUseCase", "Ads adsAvailable :: " + adsAvailable);


        // With ads unavailable, subscribers get a stream that completes at once with no ticks.
        if (!adsAvailable)
            return Observable.empty();


        // A null Initialize, data or minutes value leaves the optional empty, which also yields an
        // empty stream.
        Optional<Integer> tOptional = Optional.ofNullable(Initialize.get()).map(Initialize::getData).map(InitializationData::getInGameAdMinutes);

        if (tOptional.isPresent()) {
            // interval emits 0, 1, 2 and so on, the first after one full period; with 5 minutes,
            // ticks come at 5, 10 and 15 minutes.
            return Observable.interval(tOptional.get(), TimeUnit.MINUTES)
                    .subscribeOn(Schedulers.computation());
        }

        return Observable.empty();
    }



    /**
     * Defaults to true when there is no initialization data or no user, so ads count as available
     * until a user says otherwise.
     */
    public static boolean adsAvailable() {
        return Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::adsAvailable)
                .orElse(true);
    }

}
