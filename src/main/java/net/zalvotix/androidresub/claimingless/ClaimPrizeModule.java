/*
 * Wires the claim feature: builds a Retrofit client for ClaimApi, wraps it in a service that runs
 * on the io scheduler, and hands both to a factory that creates the activity-scoped
 * ClaimPrizeViewModel.
 */
package net.zalvotix.androidresub.claimingless;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.network.JacksonMapperFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public final class ClaimPrizeModule {

    private ClaimPrizeModule() {
    }

    private static ClaimPrizeService provideApiService() {
        // Responses are parsed with the shared Jackson mapper, and calls return RxJava2 types such
        // as Maybe.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(Client.host("https://server.example"))
                .addConverterFactory(JacksonConverterFactory.create(JacksonMapperFactory.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit retrofit = builder.build();
        ClaimApi api = retrofit
                .create(ClaimApi.class);

        return new ClaimPrizeService.ClaimPrizeServiceImpl(api, Schedulers.io());
    }

    public static ClaimPrizeViewModel provideViewModel(
            final FragmentActivity activity,
            final ClaimPrizeUiCommander commander) {
        // ViewModelProviders reuses an existing ClaimPrizeViewModel for this activity, so on later
        // calls the factory, its new Retrofit client and the passed commander go unused.
        return ViewModelProviders
                .of(
                        activity,
                        new ClaimViewModelFactory(
                                commander,
                                provideApiService(),
                                Schedulers.io(),
                                AndroidSchedulers.mainThread()
                        )
                )
                .get(ClaimPrizeViewModel.class);
    }

}
