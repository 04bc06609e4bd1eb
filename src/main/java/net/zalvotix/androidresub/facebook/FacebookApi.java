/*
 * Retrofit interface for the server endpoint that links a Facebook account to the current device
 * and user. Each argument becomes a query parameter, and the reply is parsed into a Facebook model
 * and emitted through an RxJava Maybe.
 */
package net.zalvotix.androidresub.facebook;

import io.reactivex.Maybe;

import net.zalvotix.androidresub.model.apis.Facebook;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FacebookApi {

    /**
     * The path starts with "/", so Retrofit resolves it against the host of the base URL and
     * ignores any path that the base URL has.
     */
    @GET("/spintowinserver/webresources/setfacebookid")
    Maybe<Facebook> setFacebookId(@Query("deviceid") String deviceId,
                                  @Query("userid") String userId,
                                  @Query("facebookid") String facebookId,
                                  @Query("name") String name,
                                  @Query("email") String email,
                                  @Query("deviceType") String device,
                                  @Query("version") String version,
                                  @Query("androidid") String androidId);

}
