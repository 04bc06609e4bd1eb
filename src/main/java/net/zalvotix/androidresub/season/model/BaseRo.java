/*
 * Base for season response objects, holding the server status that Jackson reads from the
 * statusDTO key; subclasses pass it in through the protected constructor.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;

public class BaseRo {

  @JsonProperty("statusDTO")
  protected final Status status;

  protected BaseRo(Status status) {
    this.status = status;
  }

  BaseRo() {
    this(null);
  }

  public Status getStatus() {
    return status;
  }
}
