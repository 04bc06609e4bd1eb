/*
 * Fetches general leaderboard info from the API; it takes no parameters, so it extends UseCase
 * directly and keeps its own Api reference.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class GetLeaderBoardInfoTask extends UseCase<LeaderBoardInfoResponseModel> {

  private final Api api;

  public GetLeaderBoardInfoTask(Api api) {
    this.api = api;
  }

  @Override
  protected LeaderBoardInfoResponseModel request() throws IOException {
    return api.getLeaderBoardInfo();
  }
}
