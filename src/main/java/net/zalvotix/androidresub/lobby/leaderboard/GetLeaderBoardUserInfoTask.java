/*
 * Fetches leaderboard user info from the API, sending the scope, date range and sort values set
 * with the inherited with-methods; any value left unset is sent as null.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

public class GetLeaderBoardUserInfoTask extends
    LeaderBoardUseCase<LeaderBoardUserInfoResponseModel> {

  public GetLeaderBoardUserInfoTask(Api api) {
    super(api);
  }

  @Override
  protected LeaderBoardUserInfoResponseModel request() throws IOException {
    return mApi.getLeaderBoardUserInfo(mScope, mDateRange, mSortBy);
  }
}
