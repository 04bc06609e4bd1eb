/*
 * Read-only JSON model of one leaderboard position and the prizes that go with it; unknown keys
 * are skipped on reading.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoDailyWon {

  private long position;
  /**
   * Null, not empty, when the JSON has no "prizes" key.
   */
  private LeaderBoardInfoPrizeModel prizes[];


  @JsonProperty("position") public long getPosition() {
    return position;
  }

  @JsonProperty("prizes") public LeaderBoardInfoPrizeModel[] getPrizes() {
    return prizes;
  }
}
