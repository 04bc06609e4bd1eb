/*
 * Retrofit declaration of the two referral endpoints. Each POSTs a ReferralRo body, sends user id,
 * device type and version as query parameters, and returns a Completable that signals only success
 * or error.
 */
package net.zalvotix.androidresub.referral;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ReferralApi {

    @POST("/spintowinserver/webresources/account/install")
    Completable install(@Query("userid") final String userId,
                        @Query("deviceType") final String deviceType,
                        @Query("version") final String version,
                        @Body final ReferralRo referral);

    /**
     * Takes the same parameters as install; only the path differs.
     */
    @POST("/spintowinserver/webresources/account/referred")
    Completable reffered(@Query("userid") final String userId,
                         @Query("deviceType") final String deviceType,
                         @Query("version") final String version,
                         @Body final ReferralRo referral);
}
