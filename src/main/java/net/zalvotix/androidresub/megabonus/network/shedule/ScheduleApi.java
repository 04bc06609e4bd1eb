/*
 * Retrofit declaration of the prize-list GET request. It sends only the version and the user id as
 * query parameters and decodes the reply into ScheduleRo.
 */
package net.zalvotix.androidresub.megabonus.network.shedule;

import io.reactivex.Maybe;

import net.zalvotix.androidresub.megabonus.data.shedule.ScheduleRo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ScheduleApi {

    @GET("/spintowinserver/webresources/subs/prizelist")
    Maybe<ScheduleRo> prizelist(@Query("version") final String version,
                                @Query("userid") final String userId);
}
