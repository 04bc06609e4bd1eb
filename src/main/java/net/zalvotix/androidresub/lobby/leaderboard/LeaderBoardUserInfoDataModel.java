/*
 * Empty JSON model with no properties; ignoreUnknown lets Jackson read any object into it without
 * failing.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardUserInfoDataModel{


}
