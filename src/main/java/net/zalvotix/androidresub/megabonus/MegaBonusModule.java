/*
 * Static factory methods that wire the mega bonus network services and ViewModel together. Each
 * service is built from a Retrofit API interface made by RetrofitApiFactory and is given the
 * RxJava IO scheduler. provideViewModel builds a fresh MegaBonusMoreCoinsService for its factory
 * and also passes the Android main-thread scheduler.
 */
package net.zalvotix.androidresub.megabonus;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;
import net.zalvotix.androidresub.megabonus.network.MoreCoinsApi;
import net.zalvotix.androidresub.megabonus.network.shedule.ScheduleApi;
import net.zalvotix.androidresub.megabonus.network.shedule.ScheduleService;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusViewModel;
import net.zalvotix.androidresub.megabonus.ui.MegaBonusViewModelFactory;
import net.zalvotix.androidresub.network.RetrofitApiFactory;

public final class MegaBonusModule {

    public static ScheduleService provideApiScheduleService() {
        final ScheduleApi api = RetrofitApiFactory.create(ScheduleApi.class);
        return new ScheduleService.Impl(api, Schedulers.io());
    }

    /**
     * ViewModelProviders returns the ViewModel already stored for this activity if there is one,
     * so the factory and service built here only take effect on the first call for that activity
     * scope.
     */
    public static MegaBonusViewModel provideViewModel(final FragmentActivity fragmentActivity) {
        return ViewModelProviders.of(
                fragmentActivity,
                new MegaBonusViewModelFactory(
                        provideApiService(),
                        Schedulers.io(),
                        AndroidSchedulers.mainThread()
                )
        ).get(MegaBonusViewModel.class);
    }

    public static MegaBonusMoreCoinsService provideApiService() {
        final MoreCoinsApi api = RetrofitApiFactory.create(MoreCoinsApi.class);
        return new MegaBonusMoreCoinsService.Impl(api, Schedulers.io());
    }

    private MegaBonusModule() {
    }
}
