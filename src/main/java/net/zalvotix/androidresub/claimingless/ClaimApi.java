/*
 * Retrofit endpoint that sends a claim id as the claimid query parameter, emitting the parsed
 * response.
 */
package net.zalvotix.androidresub.claimingless;

import io.reactivex.Maybe;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ClaimApi {
    @GET("/spintowinserver/webresources/fulfill/sendEmail")
    Maybe<ClaimPrizeResponse> claimId(@Query("claimid") String claimid);
}
