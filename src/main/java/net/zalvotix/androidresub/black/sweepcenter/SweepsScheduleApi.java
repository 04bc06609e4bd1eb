/*
 * Retrofit declaration of the sweeps schedule GET; the four arguments become the deviceid,
 * version, deviceType and userid query parameters, and the Maybe emits the parsed body.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import io.reactivex.Maybe;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SweepsScheduleApi {

	@GET("/spintowinserver/webresources/contest/sweeps/")
	Maybe<SweepCenterRo> getSweepsSchedule(@Query("deviceid") final String deviceId,
	                                       @Query("version") final String version,
	                                       @Query("deviceType") final String deviceType,
	                                       @Query("userid") final String userId);
}
