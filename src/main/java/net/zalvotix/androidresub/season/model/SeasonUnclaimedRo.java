/*
 * Response of the two unclaimed endpoints: the BaseRo status plus a single integer under the data
 * key. That integer stays 0 when the JSON does not supply it.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class SeasonUnclaimedRo extends BaseRo {

  @JsonProperty("data")
  private final int data;

  SeasonUnclaimedRo(Status status, int data) {
    super(status);
    this.data = data;
  }

  public SeasonUnclaimedRo() {
    this(null, 0);
  }

  public int getData() {
    return data;
  }

  @Override
  public String toString() {
    return "SeasonRo{" +
        "data=" + data +
        ", status=" + status +
        '}';
  }
}
