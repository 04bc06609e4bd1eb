/*
 * Retrofit interface that posts a visit as a JSON body; the Completable carries only success or
 * failure.
 */
package net.zalvotix.androidresub.analytics;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VisitorApi {

    @POST("/spintowinserver/webresources/visitor/visit")
    Completable visit(@Body VisitorRequestRo visitor);

}
