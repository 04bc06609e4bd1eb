/*
 * Retrofit description of the season endpoints. Each is a GET whose body is parsed into a model
 * class and delivered as an RxJava Maybe. All five take the user id, device type and version as
 * query parameters, and only claim adds a rank. The dashboard and unclaimed calls each come in a
 * spintowin and a sweep variant that differ only in path.
 */
package net.zalvotix.androidresub.season.remote;

import io.reactivex.Maybe;

import net.zalvotix.androidresub.season.model.ClaimRo;
import net.zalvotix.androidresub.season.model.SeasonRo;
import net.zalvotix.androidresub.season.model.SeasonUnclaimedRo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SeasonApi {

  /**
   * Returns the season dashboard for the spintowin game; sweeps below is the same request on the
   * sweep path.
   */
  @GET("/spintowinserver/webresources/season/dashboard/spintowin")
  Maybe<SeasonRo> spintowin (@Query("userid") String userId,
      @Query("deviceType") String deviceType,
      @Query("version") String version);

  @GET("/spintowinserver/webresources/season/dashboard/sweep")
  Maybe<SeasonRo> sweeps (@Query("userid") String userId,
      @Query("deviceType") String deviceType,
      @Query("version") String version);

  /**
   * Sends the rank as the rank query parameter next to the usual three; the body is parsed as
   * ClaimRo, whose data holds the current and next rewards.
   */
  @GET("/spintowinserver/webresources/season/dashboard/claim/v2")
  Maybe<ClaimRo> claim (@Query("userid") String userId,
      @Query("deviceType") String deviceType,
      @Query("version") String version,
      @Query("rank") int rank);

  /**
   * Both unclaimed calls return a SeasonUnclaimedRo whose data is a single integer.
   */
  @GET("/spintowinserver/webresources/season/unclaimed/spintowin")
  Maybe<SeasonUnclaimedRo> unclaimedSpintowin (@Query("userid") String userId,
      @Query("deviceType") String deviceType,
      @Query("version") String version);

  @GET("/spintowinserver/webresources/season/unclaimed/sweep")
  Maybe<SeasonUnclaimedRo> unclaimedSweep (@Query("userid") String userId,
      @Query("deviceType") String deviceType,
      @Query("version") String version);
}
