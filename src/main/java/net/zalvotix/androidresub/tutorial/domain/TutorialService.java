/*
 * Tells the server that the first or the second tutorial is finished. Each request wraps a
 * Retrofit call from TutorialApi in a Maybe that reads the device id and user id only when
 * subscribed, and runs it on the injected scheduler.
 */
package net.zalvotix.androidresub.tutorial.domain;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.season.model.BaseRo;

public  interface TutorialService {
    Maybe<BaseRo> tutorialFinishedRequest();
    Maybe<BaseRo> tutorial2FinishedRequest();

    class Impl implements TutorialService {
        private final TutorialApi tutorialApi;
        private final Scheduler ioScheduler;

        public Impl(final TutorialApi tutorialApi, Scheduler scheduler) {
            this.tutorialApi = tutorialApi;
            this.ioScheduler = scheduler;
        }

        @Override
        public Maybe<BaseRo> tutorialFinishedRequest() {
            // Starting from just(true) and flatMap defers reading the device id and user id until
            // subscription, so values set after this method returns are still picked up.
            return Maybe.just(true)
                    .flatMap(any -> {
                        final String deviceId = Initialize.getDeviceId();
                        // A fixed version string and platform name are sent with every request.
                        final String version = "3.29.02";
                        final String deviceType = "Android";
                        final String userId = DataModule.provideRepo().userId();
                        // The subscribeOn on both the inner call and the outer chain puts the
                        // lookups and the request on the injected scheduler.
                        return tutorialApi.finishTutorial(deviceId, version, deviceType, userId)
                                .subscribeOn(ioScheduler);
                    })
                    .subscribeOn(ioScheduler);
        }

        @Override
        public Maybe<BaseRo> tutorial2FinishedRequest() {
            return Maybe.just(true)
                    .flatMap(any -> {
                        final String deviceId = Initialize.getDeviceId();
                        final String version = "3.29.02";
                        final String deviceType = "Android";
                        final String userId = DataModule.provideRepo().userId();
                        // Same flow as the first request, but the call goes to the second-tutorial
                        // endpoint.
                        return tutorialApi.finish2Tutorial(deviceId, version, deviceType, userId)
                                .subscribeOn(ioScheduler);
                    })
                    .subscribeOn(ioScheduler);
        }
    }
}
