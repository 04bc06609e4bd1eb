/*
 * Groups the leaderboard prize tables of an info response, one LeaderBoardInfoDailyWon array per
 * JSON key: "daily_won", "daily_spins", "daily_spins_iw" and their three weekly counterparts. Each
 * getter and setter pair carries the same @JsonProperty name, so Jackson reads and writes one key
 * per field. A key missing from the JSON leaves its array null, and null arrays are left out when
 * the model is written back to JSON.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoDataModel{

  @JsonProperty("daily_won")
  public LeaderBoardInfoDailyWon[] getDailyWon() {
    return dailyWon;
  }

  @JsonProperty("daily_won")
  public void setDailyWon(LeaderBoardInfoDailyWon[] dailyWon) {
    this.dailyWon = dailyWon;
  }

  /**
   * The JSON keys come from the annotated accessors, not from the field names, so renaming a field
   * does not change the wire format.
   */
  private LeaderBoardInfoDailyWon[] dailyWon;


  @JsonProperty("daily_spins")
  public LeaderBoardInfoDailyWon[] getDailySpins() {
    return dailySpins;
  }

  /**
   * Like each setter after it, this one names its parameter dailyWon, yet it assigns its own
   * field, here dailySpins.
   */
  @JsonProperty("daily_spins")
  public void setDailySpins(LeaderBoardInfoDailyWon[] dailyWon) {
    this.dailySpins = dailyWon;
  }

  private LeaderBoardInfoDailyWon[] dailySpins;


  @JsonProperty("daily_spins_iw")
  public LeaderBoardInfoDailyWon[] getDailySpinsIw() {
    return dailySpinsIw;
  }

  @JsonProperty("daily_spins_iw")
  public void setDailySpinsIw(LeaderBoardInfoDailyWon[] dailyWon) {
    this.dailySpinsIw = dailyWon;
  }

  private LeaderBoardInfoDailyWon[] dailySpinsIw;

  @JsonProperty("weekly_won")
  public LeaderBoardInfoDailyWon[] getWeeklyWon() {
    return weeklyWon;
  }

  @JsonProperty("weekly_won")
  public void setWeeklyWon(LeaderBoardInfoDailyWon[] dailyWon) {
    this.weeklyWon = dailyWon;
  }

  private LeaderBoardInfoDailyWon[] weeklyWon;

  @JsonProperty("weekly_spins")
  public LeaderBoardInfoDailyWon[] getWeeklySpins() {
    return weeklySpins;
  }

  @JsonProperty("weekly_spins")
  public void setWeeklySpins(LeaderBoardInfoDailyWon[] dailyWon) {
    this.weeklySpins = dailyWon;
  }

  private LeaderBoardInfoDailyWon[] weeklySpins;

  @JsonProperty("weekly_spins_iw")
  public LeaderBoardInfoDailyWon[] getWeeklySpinsIw() {
    return weeklySpinsIw;
  }

  @JsonProperty("weekly_spins_iw")
  public void setWeeklySpinsIw(LeaderBoardInfoDailyWon[] dailyWon) {
    this.weeklySpinsIw = dailyWon;
  }

  private LeaderBoardInfoDailyWon[] weeklySpinsIw;
}
