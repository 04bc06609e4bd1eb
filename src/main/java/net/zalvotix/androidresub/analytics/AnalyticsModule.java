/*
 * Builds a new AnalyticVisitorService on each call, wiring a Retrofit VisitorApi to the RxJava io
 * scheduler; the private constructor leaves only static use.
 */
package net.zalvotix.androidresub.analytics;

import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.network.RetrofitApiFactory;

public final class AnalyticsModule {

    public static AnalyticVisitorService provideVisitorService() {
        return new AnalyticVisitorService.Impl(RetrofitApiFactory.create(VisitorApi.class), Schedulers.io());
    }

    private AnalyticsModule(){}
}
