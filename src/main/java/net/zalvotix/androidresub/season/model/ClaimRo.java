/*
 * Wraps a claim response: the status inherited from BaseRo and the claim details under the data
 * key. SeasonApi.claim returns it, and the public no-argument constructor leaves both fields null
 * until Jackson fills them.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class ClaimRo extends BaseRo {

  @JsonProperty("data")
  private final ClaimDataRo data;

  ClaimRo(Status status, ClaimDataRo data) {
    super(status);
    this.data = data;
  }

  public ClaimRo() {
    this(null, null);
  }

  public ClaimDataRo getData() {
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
