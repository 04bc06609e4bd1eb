package net.zalvotix.androidresub.tutorial.domain;

import io.reactivex.Maybe;

import net.zalvotix.androidresub.season.model.BaseRo;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API of tutorial on server.
 */
public interface TutorialApi {

    // Signaling the server that user has finished tutorial.
    @GET("/spintowinserver/webresources/user/finishTutorial")
    Maybe<BaseRo> finishTutorial(
            @Query("deviceid") String deviceId,
            @Query("version") String version,
            @Query("deviceType") String deviceType,
            @Query("userid") String userId
    );

    // Signaling the server that user has finished the second tutorial.
    @GET("/spintowinserver/webresources/user/finishTutorial/2")
    Maybe<BaseRo> finish2Tutorial(
            @Query("deviceid") String deviceId,
            @Query("version") String version,
            @Query("deviceType") String deviceType,
            @Query("userid") String userId
    );
}
