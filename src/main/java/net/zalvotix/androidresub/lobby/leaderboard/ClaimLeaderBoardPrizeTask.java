/*
 * Claims the leaderboard prize through the API, sending the scope, date range and sort values set
 * beforehand with the inherited with-methods.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

public class ClaimLeaderBoardPrizeTask extends LeaderBoardUseCase<LeaderBoardClaimResponseModel> {

  public ClaimLeaderBoardPrizeTask(Api api) {
    super(api);
  }

  @Override
  protected LeaderBoardClaimResponseModel request() throws IOException {
    return mApi.claimLeaderBoardPrize(mScope, mDateRange, mSortBy);
  }
}
