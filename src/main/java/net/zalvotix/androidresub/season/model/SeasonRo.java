/*
 * Dashboard response for either game: the BaseRo status plus a SeasonDashboardRo under the data
 * key. SeasonApi.spintowin and sweeps both return it, and the no-argument constructor leaves both
 * fields null until Jackson fills them.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class SeasonRo extends BaseRo {

  @JsonProperty("data")
  private final SeasonDashboardRo data;

  SeasonRo(Status status, SeasonDashboardRo data) {
    super(status);
    this.data = data;
  }

  public SeasonRo() {
    this(null, null);
  }

  public SeasonDashboardRo getData() {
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
