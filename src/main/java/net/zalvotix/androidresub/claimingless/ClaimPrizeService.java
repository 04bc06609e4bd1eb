/*
 * Claims the first unclaimed prize of the current user by sending its claim id to ClaimApi.
 */
package net.zalvotix.androidresub.claimingless;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;

interface ClaimPrizeService {
    Maybe<ClaimPrizeResponse> executeClaimRequest();

    /**
     * Holds no state beyond the api and scheduler, so one instance can serve repeated calls.
     */
    class ClaimPrizeServiceImpl implements ClaimPrizeService {
        private ClaimApi claimApi;
        private Scheduler io;

        ClaimPrizeServiceImpl(final ClaimApi claimApi, final Scheduler io) {
            this.claimApi = claimApi;
            this.io = io;
        }

        @Override
        public Maybe<ClaimPrizeResponse> executeClaimRequest() {

            // Runs entirely on io, including Initialize.get; an empty prize list completes without
            // a request, and with prizes [A, B] only A's claimId is sent, its response passing
            // straight through.
            return Maybe.fromCallable(Initialize::get)
                    .map(Root::getUser)
                    .map(User::getUnclaimedPrizes)
                    .filter(list -> !list.isEmpty())
                    .map(Stream::ofNullable)
                    .map(Stream::findFirst)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(it -> it.claimId)
                    .flatMap(claimApi::claimId)
                    .subscribeOn(io);
        }
    }

}
