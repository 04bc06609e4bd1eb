/*
 * Wraps SeasonApi so callers need not supply request parameters. Each method builds a
 * RequestWithParamsRo, passes its user id, device type and app version to the matching endpoint,
 * and runs the work on an injected scheduler. Impl is the implementation; it keeps the API and the
 * scheduler given at construction and holds no other state.
 */
package net.zalvotix.androidresub.season.remote;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.season.model.ClaimRo;
import net.zalvotix.androidresub.season.model.RequestWithParamsRo;
import net.zalvotix.androidresub.season.model.SeasonRo;
import net.zalvotix.androidresub.season.model.SeasonUnclaimedRo;

public interface SeasonService {

  Maybe<SeasonRo> fetchSpintowin();

  Maybe<SeasonRo> fetchSweeps();

  Maybe<ClaimRo> claim(int rankId);

  Maybe<SeasonUnclaimedRo> unclaimedSpintowin();

  Maybe<SeasonUnclaimedRo> unclaimedSweep();

  class Impl implements SeasonService {

    private SeasonApi seasonApi;

    private Scheduler ioScheduler;

    /**
     * The io scheduler given here is where every request and its parameter lookup run.
     */
    public Impl(SeasonApi seasonApi,
        Scheduler io) {
      this.seasonApi = seasonApi;
      this.ioScheduler = io;
    }

    @Override
    public Maybe<SeasonRo> fetchSpintowin() {
      // fromCallable defers RequestWithParamsRo.create until subscription, so the user id is read
      // fresh on each subscribe. subscribeOn moves both that read and the network call onto the io
      // scheduler. If create throws, the Maybe ends in that error without calling the API.
      return Maybe.fromCallable(RequestWithParamsRo::create)
          .flatMap(ro -> seasonApi.spintowin(ro.getUserId(),
              ro.getDeviceType(),
              ro.getAppVersion()))
          .subscribeOn(ioScheduler);
    }

    @Override
    public Maybe<SeasonRo> fetchSweeps() {
      // Same chain as fetchSpintowin, but it calls the sweep dashboard endpoint.
      return Maybe.fromCallable(RequestWithParamsRo::create)
          .flatMap(ro -> seasonApi.sweeps(ro.getUserId(),
              ro.getDeviceType(),
              ro.getAppVersion()))
          .subscribeOn(ioScheduler);
    }

    @Override
    public Maybe<ClaimRo> claim(int rankId) {
      // Same deferred chain as the other methods; the lambda captures rankId and passes it as the
      // rank query parameter.
      return Maybe.fromCallable(RequestWithParamsRo::create)
          .flatMap(ro -> seasonApi.claim(ro.getUserId(),
              ro.getDeviceType(),
              ro.getAppVersion(),
              rankId))
          .subscribeOn(ioScheduler);
    }

    @Override
    public Maybe<SeasonUnclaimedRo> unclaimedSpintowin() {
      // These two methods differ only in which unclaimed endpoint they call, spintowin or sweep.
      return Maybe.fromCallable(RequestWithParamsRo::create)
          .flatMap(ro -> seasonApi.unclaimedSpintowin(ro.getUserId(),
              ro.getDeviceType(),
              ro.getAppVersion()))
          .subscribeOn(ioScheduler);
    }

    @Override
    public Maybe<SeasonUnclaimedRo> unclaimedSweep() {
      return Maybe.fromCallable(RequestWithParamsRo::create)
          .flatMap(ro -> seasonApi.unclaimedSweep(ro.getUserId(),
              ro.getDeviceType(),
              ro.getAppVersion()))
          .subscribeOn(ioScheduler);
    }
  }
}
