/*
 * Season dashboard data for one game: the game type, the list of rank entries, a start and end
 * value, and the season name. Jackson fills it from the data key of SeasonRo, and callers read it
 * only through getters.
 */
package net.zalvotix.androidresub.season.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * Unknown JSON keys are ignored, so extra fields from the server do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SeasonDashboardRo {

  @JsonProperty("game")
  private final SeasonGameType game;

  @JsonProperty("ranks")
  private final List<RankRo> ranks;

  @JsonProperty("start")
  private final long start;

  @JsonProperty("end")
  private final long end;

  @JsonProperty("seasonName")
  private final String seasonName;

  SeasonDashboardRo(SeasonGameType game, List<RankRo> ranks, long start, long end, String seasonName) {
    this.game = game;
    this.ranks = ranks;
    this.start = start;
    this.end = end;
    this.seasonName = seasonName;
  }

  SeasonDashboardRo() {
    // When the JSON has no ranks or seasonName key, these defaults remain, so getRanks returns an
    // empty list rather than null and the name is empty. That list cannot be modified.
    this(null, Collections.emptyList(), 0, 0, "");
  }

  public SeasonGameType getGame() {
    return game;
  }

  public List<RankRo> getRanks() {
    return ranks;
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }

  public String getSeasonName() {
    return seasonName;
  }

  @Override
  public String toString() {
    return "SeasonDashboardRo{" +
        "game=" + game +
        ", ranks=" + ranks +
        ", start=" + start +
        ", end=" + end +
        '}';
  }
}
