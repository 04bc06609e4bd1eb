/*
 * Wraps MoreCoinsApi so callers can make each bonus, sweeps or user request without passing
 * identifiers. Each Impl method reads the device id from Initialize and the user id from the
 * repository returned by DataModule.provideRepo(). It pairs them with a fixed version string and
 * the device type "Android", and returns the Retrofit Maybe subscribed on the injected scheduler.
 * The ids are read when the method is called, not when the Maybe is subscribed. A Maybe that is
 * kept and subscribed again later still sends the ids captured when it was created.
 */
package net.zalvotix.androidresub.megabonus.network;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.initialize.Initialize;

public interface MegaBonusMoreCoinsService {

    Maybe<MegaBonusRo> getMega();

    Maybe<MegaBonusRo> getMini();

    Maybe<MegaBonusRo> getFreespin();

    Maybe<UserRo> getUser();

    Maybe<MegaBonusRo> sweeps();

    Maybe<MegaBonusRo> sweepsClassic();

    Maybe<MegaBonusRo> sweepsPremium();

    class Impl implements MegaBonusMoreCoinsService {

        private final MoreCoinsApi api;
        /**
         * subscribeOn applies this scheduler to every request, so the network call runs there and
         * not on the caller's thread.
         */
        private final Scheduler io;

        public Impl(final MoreCoinsApi api, final Scheduler io) {
            this.api = api;
            this.io = io;
        }

        @Override
        public Maybe<MegaBonusRo> getMega() {
            // Read at once, on the calling thread. If the stored user id changes after this method
            // returns, the returned Maybe still carries the earlier value.
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            // The version and device type are literals repeated in all seven methods. Reporting a
            // different version means editing each call.
            return api.mega(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<MegaBonusRo> getMini() {
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            return api.mini(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<MegaBonusRo> getFreespin() {
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            return api.freespin(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<UserRo> getUser() {
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            return api.user(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<MegaBonusRo> sweeps() {
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            return api.sweeps(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<MegaBonusRo> sweepsClassic() {
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            return api.sweepsClassic(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }

        @Override
        public Maybe<MegaBonusRo> sweepsPremium() {
            String deviceId = Initialize.getDeviceId();
            String userId = DataModule.provideRepo().userId();
            return api.sweepsPremium(deviceId, "3.29.02", "Android", userId)
                    .subscribeOn(io);
        }
    }
}
