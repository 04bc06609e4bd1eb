/*
 * Holds the JSON response to a prize claim: Jackson reads the "data" object into a
 * LeaderBoardDataModel, ignores unknown keys and leaves out nulls when writing. getUser fulfils
 * IResponseWithUser by reading the user from that data object.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;
import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.model.common.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardClaimResponseModel extends BaseResponseModel implements IResponseWithUser {

  private LeaderBoardDataModel mData;

  @JsonProperty("data")
  public LeaderBoardDataModel getData() {
    return mData;
  }

  @JsonProperty("data")
  public void setData(LeaderBoardDataModel data) {
    mData = data;
  }

  @Override public User getUser() {
    // Throws NullPointerException if the response had no "data" object, since mData is then null.
    return mData.getUser();
  }
}
