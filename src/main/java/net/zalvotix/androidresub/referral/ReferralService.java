/*
 * Wraps ReferralApi with a fixed device type and version and subscribes each request on the
 * supplied scheduler. install and referred differ only in the endpoint they call.
 */
package net.zalvotix.androidresub.referral;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

public interface ReferralService {

    Completable install(final String userName, final ReferralRo referral);

    Completable referred(final String userName, final ReferralRo referral);

    class Impl implements ReferralService {
        private final ReferralApi reffererApi;
        /**
         * Passed to subscribeOn, so each HTTP call starts on this scheduler rather than on the
         * subscriber's thread.
         */
        private final Scheduler io;

        public Impl(final ReferralApi reffererApi,
                    final Scheduler scheduler) {
            this.reffererApi = reffererApi;
            this.io = scheduler;
        }

        @Override
        public Completable install(final String userId, final ReferralRo referral) {
            // The returned Completable is cold, so nothing is sent until the caller subscribes.
            return reffererApi.install(userId, "Android",
                    "3.29.02",
                    referral)
                    .subscribeOn(io);
        }

        @Override
        public Completable referred(final String userId, final ReferralRo referral) {
            return reffererApi.reffered(userId, "Android",
                    "3.29.02",
                    referral)
                    .subscribeOn(io);
        }
    }
}
