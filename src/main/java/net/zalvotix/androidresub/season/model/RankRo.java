/*
 * One rank entry of a season dashboard, read from JSON into final fields: the rank number, a
 * reward icon string, and whether that rank's reward is claimed and available. Instances arrive
 * inside the ranks list of SeasonDashboardRo.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RankRo {

  @JsonProperty("rank")
  private final int rank;

  @JsonProperty("rewardIcon")
  private final String rewardIcon;

  @JsonProperty("claimed")
  private final boolean claimed;

  @JsonProperty("available")
  private final boolean available;

  RankRo(int rank, String rewardIcon, boolean claimed, boolean available) {
    this.rank = rank;
    this.rewardIcon = rewardIcon;
    this.claimed = claimed;
    this.available = available;
  }

  /**
   * Jackson can build the object with these empty defaults and then write the JSON values into the
   * final fields.
   */
  RankRo() {
    this(0, null, false, false);
  }

  public int getRank() {
    return rank;
  }

  public String getRewardIcon() {
    return rewardIcon;
  }

  public boolean isClaimed() {
    return claimed;
  }

  public boolean isAvailable() {
    return available;
  }

  @Override
  public String toString() {
    return "RankRo{" +
        "rank=" + rank +
        ", rewardIcon='" + rewardIcon + '\'' +
        ", claimed=" + claimed +
        '}';
  }
}
