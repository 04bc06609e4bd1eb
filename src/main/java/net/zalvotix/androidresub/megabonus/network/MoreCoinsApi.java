/*
 * Declares the Retrofit GET requests for the more-coins bonuses, the sweeps variants and the user
 * record. Every method sends the same four query parameters: device id, version, device type and
 * user id. Each returns a Maybe that the RxJava call adapter fills with the decoded body. Retrofit
 * builds the implementation, and MegaBonusMoreCoinsService.Impl supplies the parameter values.
 */
package net.zalvotix.androidresub.megabonus.network;

import io.reactivex.Maybe;

import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.data.UserRo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MoreCoinsApi {

    /**
     * Query keys are case-sensitive and go to the server exactly as written. deviceid and userid
     * are lower case, while deviceType is camel case.
     */
    @GET("/spintowinserver/webresources/morecoins/mega")
    Maybe<MegaBonusRo> mega(@Query("deviceid") final String deviceId,
                            @Query("version") final String version,
                            @Query("deviceType") final String deviceType,
                            @Query("userid") final String userid);

    @GET("/spintowinserver/webresources/morecoins/mini")
    Maybe<MegaBonusRo> mini(@Query("deviceid") final String deviceId,
                            @Query("version") final String version,
                            @Query("deviceType") final String deviceType,
                            @Query("userid") final String userid);

    @GET("/spintowinserver/webresources/morecoins/freespin")
    Maybe<MegaBonusRo> freespin(@Query("deviceid") final String deviceId,
                                @Query("version") final String version,
                                @Query("deviceType") final String deviceType,
                                @Query("userid") final String userid);

    /**
     * This endpoint differs from the others. It sits under the user/get path instead of morecoins,
     * and its reply is decoded into UserRo rather than MegaBonusRo.
     */
    @GET("/spintowinserver/webresources/user/get")
    Maybe<UserRo> user(@Query("deviceid") final String deviceId,
                       @Query("version") final String version,
                       @Query("deviceType") final String deviceType,
                       @Query("userid") String userId);

    @GET("/spintowinserver/webresources/morecoins/sweeps")
    Maybe<MegaBonusRo> sweeps(@Query("deviceid") final String deviceId,
                              @Query("version") final String version,
                              @Query("deviceType") final String deviceType,
                              @Query("userid") final String userid);

    /**
     * sweepsClassic and sweepsPremium differ from sweeps only in the last path segment. Their
     * parameters and reply type are the same.
     */
    @GET("/spintowinserver/webresources/morecoins/sweepsClassic")
    Maybe<MegaBonusRo> sweepsClassic(@Query("deviceid") final String deviceId,
                              @Query("version") final String version,
                              @Query("deviceType") final String deviceType,
                              @Query("userid") final String userid);

    @GET("/spintowinserver/webresources/morecoins/sweepsPremium")
    Maybe<MegaBonusRo> sweepsPremium(@Query("deviceid") final String deviceId,
                                     @Query("version") final String version,
                                     @Query("deviceType") final String deviceType,
                                     @Query("userid") final String userid);
}
