/*
 * Builds the schedule request from the device id, a fixed version string, the "Android" device
 * type and the current user id, and runs it on the given scheduler. The view model supplies
 * Schedulers.io().
 */
package net.zalvotix.androidresub.black.sweepcenter;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.model.initialize.Initialize;

public interface SweepScheduleService {
	Maybe<SweepCenterRo> getSweepsSchedule();

	class Impl implements SweepScheduleService {

		private final SweepsScheduleApi api;
		private final Scheduler io;

		public Impl(final SweepsScheduleApi api, final Scheduler scheduler) {
			this.api = api;
			io = scheduler;
		}

		@Override
		public Maybe<SweepCenterRo> getSweepsSchedule() {
			// These values are read when this method is called, not on subscription, so a user
			// stored just before the call is included.
			final String deviceId = Initialize.getDeviceId();
			final String version = "3.29.02";
			final String deviceType = "Android";
			final String userId = DataModule.provideRepo().userId();
			return api
				.getSweepsSchedule(deviceId, version, deviceType, userId)
				.subscribeOn(io);
		}
	}
}
