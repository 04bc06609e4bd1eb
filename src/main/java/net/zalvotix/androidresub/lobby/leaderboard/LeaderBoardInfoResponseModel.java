/*
 * Response to the leaderboard info request, holding its "data" object as a
 * LeaderBoardInfoDataModel. The setter is named setStatus, but its @JsonProperty("data")
 * annotation binds it to the data key.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoResponseModel extends BaseResponseModel {

  private LeaderBoardInfoDataModel data;

  @JsonProperty("data") public LeaderBoardInfoDataModel getData() {
    return data;
  }

  @JsonProperty("data") public void setStatus(LeaderBoardInfoDataModel data) {
    this.data = data;
  }
}
