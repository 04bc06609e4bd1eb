/*
 * Describes a reward as six counts and a name. Jackson parses it from JSON, and Android passes it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and asArray turns the positive counts into display lines.
 */
package net.zalvotix.androidresub.season.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ClaimRewardRo implements Parcelable {

  /**
   * Android uses this to rebuild instances from a Parcel through the protected constructor, and to
   * allocate arrays of them.
   */
  public static final Creator<ClaimRewardRo> CREATOR = new Creator<ClaimRewardRo>() {
    @Override
    public ClaimRewardRo createFromParcel(Parcel in) {
      return new ClaimRewardRo(in);
    }

    @Override
    public ClaimRewardRo[] newArray(int size) {
      return new ClaimRewardRo[size];
    }
  };
  @JsonProperty("entries")
  private long entries;
  @JsonProperty("coins")
  private long coins;
  @JsonProperty("freeSpins")
  private long freeSpins;
  @JsonProperty("scratchGreen")
  private long scratchGreen;
  @JsonProperty("scratchGold")
  private long scratchGold;
  @JsonProperty("scratchSweep")
  private long scratchSweep;
  @JsonProperty("name")
  private String name;

  ClaimRewardRo(long entries, long coins, long freeSpins, long scratchGreen,
      long scratchGold, long scratchSweep, String name) {
    this.entries = entries;
    this.coins = coins;
    this.freeSpins = freeSpins;
    this.scratchGreen = scratchGreen;
    this.scratchGold = scratchGold;
    this.scratchSweep = scratchSweep;
    this.name = name;
  }

  public ClaimRewardRo() {
    this(0, 0, 0, 0, 0, 0, null);
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them: six longs, then the name.
   * Reordering either side would put values into the wrong fields.
   */
  protected ClaimRewardRo(Parcel in) {
    entries = in.readLong();
    coins = in.readLong();
    freeSpins = in.readLong();
    scratchGreen = in.readLong();
    scratchGold = in.readLong();
    scratchSweep = in.readLong();
    name = in.readString();
  }

  public long getEntries() {
    return entries;
  }

  public long getCoins() {
    return coins;
  }

  public long getFreeSpins() {
    return freeSpins;
  }

  public long getScratchGreen() {
    return scratchGreen;
  }

  public long getScratchGold() {
    return scratchGold;
  }

  public long getScratchSweep() {
    return scratchSweep;
  }

  public String getName() {
    return name;
  }

  /**
   * Builds one line for each count above zero, in a fixed order; counts of zero or below are
   * skipped and the name is not used. For example, entries 5, coins 0 and freeSpins 2 give "+ 5
   * Entries" and "+ 2 Free Spins". When every count is zero, the result is an empty array.
   */
  public String[] asArray() {
    List<String> array = new ArrayList<>();
    if (entries > 0) {
      array.add("+ " + entries + " Entries");
    }
    if (coins > 0) {
      array.add("+ " + coins + " Tokens");
    }
    if (freeSpins > 0) {
      array.add("+ " + freeSpins + " Free Spins");
    }
    if (scratchGreen > 0) {
      array.add("+ " + scratchGreen + " Scratch Green cards");
    }
    if (scratchGold > 0) {
      array.add("+ " + scratchGold + " Scratch Gold cards");
    }
    if (scratchSweep > 0) {
      array.add("+ " + scratchSweep + " Scratch cards");
    }
    return array.toArray(new String[0]);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.entries);
    dest.writeLong(this.coins);
    dest.writeLong(this.freeSpins);
    dest.writeLong(this.scratchGreen);
    dest.writeLong(this.scratchGold);
    dest.writeLong(this.scratchSweep);
    dest.writeString(this.name);
  }
}
