/*
 * Prize amounts mapped from the JSON keys "tokens", "entries", "freeSpins", "scratchGreen" and
 * "scratchGold". Each is a primitive long, so a missing key leaves the amount at 0 rather than
 * null, and NON_NULL inclusion never drops these values when writing. The same type serves as one
 * prize inside LeaderBoardInfoDailyWon and as the whole "data" object of
 * LeaderBoardUserInfoResponseModel.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoPrizeModel {

  private long mTokens;
  private long mEntries;
  private long mFreeSpins;
  private long mScratchGreen;
  private long mScratchGold;

  @JsonProperty("tokens") public long getTokens() {
    return mTokens;
  }

  @JsonProperty("tokens") public void setTokens(long tokens) {
    mTokens = tokens;
  }
  @JsonProperty("entries") public long getEntries() {
    return mEntries;
  }

  @JsonProperty("entries") public void setEntries(long entries) {
    mEntries = entries;
  }

  @JsonProperty("freeSpins") public long getFreeSpins() {
    return mFreeSpins;
  }

  @JsonProperty("freeSpins") public void setFreeSpins(long freeSpins) {
    mFreeSpins = freeSpins;
  }

  @JsonProperty("scratchGreen") public long getScratchGreen() {
    return mScratchGreen;
  }

  @JsonProperty("scratchGreen") public void setScratchGreen(long scratchGreen) {
    mScratchGreen = scratchGreen;
  }

  @JsonProperty("scratchGold") public long getScratchGold() {
    return mScratchGold;
  }

  @JsonProperty("scratchGold") public void setScratchGold(long scratchGold) {
    mScratchGold = scratchGold;
  }
}
