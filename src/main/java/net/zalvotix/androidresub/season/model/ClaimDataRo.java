/*
 * Holds the data part of a claim response: the reward just granted and the reward at the following
 * rank, both as ClaimRewardRo, plus two rank numbers and two flags. Jackson fills the private
 * fields through their JsonProperty names, and the class only exposes getters.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClaimDataRo {

  @JsonProperty("currentReward")
  private ClaimRewardRo currentReward;

  @JsonProperty("currentRank")
  private long currentRank;

  @JsonProperty("nextRank")
  private long nextRank;

  @JsonProperty("nextReward")
  private ClaimRewardRo nextReward;

  @JsonProperty("nextOpenMulti")
  private boolean nextOpenMulti;

  @JsonProperty("nextOpenPremium")
  private boolean nextOpenPremium;

  ClaimDataRo(ClaimRewardRo currentReward, long currentRank, long nextRank,
      ClaimRewardRo nextReward, boolean nextOpenMulti, boolean nextOpenPremium) {
    this.currentReward = currentReward;
    this.currentRank = currentRank;
    this.nextRank = nextRank;
    this.nextReward = nextReward;
    this.nextOpenMulti = nextOpenMulti;
    this.nextOpenPremium = nextOpenPremium;
  }

  /**
   * Public no-argument constructor for Jackson, which creates the object first and then sets the
   * fields; until then the rewards are null, the ranks 0 and the flags false.
   */
  public ClaimDataRo() {
    this(null, 0, 0, null, false, false);
  }

  public ClaimRewardRo getCurrentReward() {
    return currentReward;
  }

  public ClaimRewardRo getNextReward() {
    return nextReward;
  }

  public long getCurrentRank() {
    return currentRank;
  }

  public long getNextRank() {
    return nextRank;
  }

  public boolean isNextOpenMulti() {
    return nextOpenMulti;
  }

  public boolean isNextOpenPremium() {
    return nextOpenPremium;
  }
}
