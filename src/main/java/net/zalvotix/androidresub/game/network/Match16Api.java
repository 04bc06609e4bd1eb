/*
 * Declares the Retrofit endpoints of the match service, each returning an RxJava Maybe of a
 * response wrapped in BaseRo. user is a GET with query parameters, while startMatch and
 * finishMatch POST JSON bodies built from the request classes.
 */
package net.zalvotix.androidresub.game.network;

import io.reactivex.Maybe;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Match16Api {

    /**
     * The query key is lowercase userid, unlike the userId key in the POST bodies.
     */
    @GET("/spintowinserver/webresources/match16/v2/user")
    Maybe<Match16UserRo> user(@Query("userid") String userId,
                  @Query("deviceType") String deviceType,
                  @Query("version") String version);

    @POST("/spintowinserver/webresources/match16/v2/startMatch")
    Maybe<Match16StartMatchRo> startMatch(@Body StartMatchRequest startMatchRo);

    @POST("/spintowinserver/webresources/match16/v2/finishMatch")
    Maybe<Match16FinishMatchRo> finishMatch(@Body FinishMatchRequest finishMatchRequest);
}
