/*
 * Response to the user-info request; its "data" object is read as a LeaderBoardInfoPrizeModel, so
 * it carries the five prize amounts. The data setter is named setStatus and is bound to the key
 * only by its annotation.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardUserInfoResponseModel extends BaseResponseModel {

  private LeaderBoardInfoPrizeModel mData;

  @JsonProperty("data") public LeaderBoardInfoPrizeModel getData() {
    return mData;
  }

  @JsonProperty("data") public void setStatus(LeaderBoardInfoPrizeModel data) {
    this.mData = data;
  }
}
