/*
 * Retrofit endpoints for the subscription backend: fetch SKU information, and validate an Android
 * subscription, both keyed by user id and app version query parameters.
 */
package net.zalvotix.androidresub.billing;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BillingApi {
    @GET("spintowinserver/webresources/subs/sku/android/")
    Maybe<SkuRo> getSkuInfo(@Query("userid") String userId, @Query("version") String version);

    /**
     * Only this call also sends a request body, built from the given subscribe request.
     */
    @POST("spintowinserver/webresources/subs/subscribe/android/")
    Observable<ValidateSubscriptionRo> validateSubscription(@Query("userid") String userId, @Query("version") String version, @Body SubscribeRequestBodyAndroid requestBody);
}
