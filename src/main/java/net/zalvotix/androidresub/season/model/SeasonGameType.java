/*
 * The two season games; Jackson matches the dashboard's game value against these constant names.
 */
package net.zalvotix.androidresub.season.model;

public enum SeasonGameType {
  spintowin, sweep
}
