/*
 * Provides the prize list with the user id filled in. The user id is read inside
 * Maybe.fromCallable, so the repository is queried on the io scheduler each time the Maybe is
 * subscribed. If the id is null, fromCallable completes empty, flatMap never runs and no request
 * is sent.
 */
package net.zalvotix.androidresub.megabonus.network.shedule;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.megabonus.data.shedule.ScheduleRo;

public interface ScheduleService {

    Maybe<ScheduleRo> prizelist();

    class Impl implements ScheduleService {

        private final ScheduleApi api;
        private final Scheduler io;

        public Impl(final ScheduleApi api, final Scheduler io) {
            this.api = api;
            this.io = io;
        }

        @Override
        public Maybe<ScheduleRo> prizelist() {
            // Because of subscribeOn(io), both the repository read and the request run on that
            // scheduler.
            return Maybe.fromCallable(() -> DataModule.provideRepo().userId())
                    .flatMap(userId -> api.prizelist("3.29.02", userId))
                    .subscribeOn(io);
        }


    }
}
