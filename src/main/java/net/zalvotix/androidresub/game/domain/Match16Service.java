/*
 * Defines the game server calls as RxJava Maybes: loading the game user, starting a match with or
 * without custom options, and finishing a match. Impl builds each request from the stored user id
 * plus a fixed platform name and app version string. It sends the request through Match16Api and
 * subscribes on the IO scheduler it was given.
 */
package net.zalvotix.androidresub.game.domain;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.game.network.ConstructRo;
import net.zalvotix.androidresub.game.network.FinishMatchRequest;
import net.zalvotix.androidresub.game.network.Match16Api;
import net.zalvotix.androidresub.game.network.Match16FinishMatchRo;
import net.zalvotix.androidresub.game.network.Match16StartMatchRo;
import net.zalvotix.androidresub.game.network.Match16UserRo;
import net.zalvotix.androidresub.game.network.StartMatchRequest;

public interface Match16Service {
    Maybe<Match16UserRo> getUser();

    Maybe<Match16StartMatchRo> startMatch();

    Maybe<Match16StartMatchRo> startMatch(Construct construct);

    Maybe<Match16FinishMatchRo> finishMatch(int moves, String token);

    class Impl implements Match16Service {
        private final Match16Api match16Api;
        private final Scheduler io;

        public Impl(final Match16Api match16Api, final Scheduler io) {
            this.match16Api = match16Api;
            this.io = io;
        }

        @Override
        public Maybe<Match16UserRo> getUser() {
            // The user id is read from the repository on every call, so a changed id applies to
            // the next request.
            final String userId = DataModule.provideRepo().userId();
            return match16Api.user(userId, "Android", "3.29.02")
                    .subscribeOn(io);
        }

        @Override
        public Maybe<Match16StartMatchRo> startMatch() {
            final String userId = DataModule.provideRepo().userId();
            StartMatchRequest startMatchRequest =
                    new StartMatchRequest(userId, "Android", "3.29.02", null);
            return match16Api.startMatch(startMatchRequest).subscribeOn(io);
        }

        @Override
        public Maybe<Match16StartMatchRo> startMatch(final Construct construct) {
            // Maybe.just reads the user id when this method is called, not at subscription. The
            // options are copied into a ConstructRo, and a null construct makes the map step fail
            // with a NullPointerException.
            return Maybe.just(DataModule.provideRepo().userId()).map(userId ->
                    new StartMatchRequest(userId, "Android", "3.29.02",
                            new ConstructRo(construct.isTimer(), construct.isTileRotation(), construct.getField())))
                    .flatMap(match16Api::startMatch)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<Match16FinishMatchRo> finishMatch(final int moves, final String token) {
            final String userId = DataModule.provideRepo().userId();
            // GameViewModel passes the token from the start-match reply of the same match, along
            // with its stored move count.
            FinishMatchRequest finishMatchRequest =
                    new FinishMatchRequest(userId, "Android", "3.29.02",
                            moves, token, 0);
            return match16Api.finishMatch(finishMatchRequest).subscribeOn(io);
        }
    }
}
