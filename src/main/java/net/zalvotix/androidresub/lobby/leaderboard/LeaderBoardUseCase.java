/*
 * Base for leaderboard tasks whose request takes scope, date range and sort-by strings. Callers
 * chain withScope, withDateRange and withSortBy before running the task; each returns this, and a
 * value never set stays null when a subclass's request() reads it.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public abstract class LeaderBoardUseCase<Model> extends UseCase<Model> {

  protected final Api mApi;
  protected String mScope;
  protected String mDateRange;
  protected String mSortBy;

  public LeaderBoardUseCase(Api api) {
    mApi = api;
  }

  public LeaderBoardUseCase<Model> withScope(String scope) {
    mScope = scope;
    return this;
  }

  public LeaderBoardUseCase<Model> withDateRange(String dateRange) {
    mDateRange = dateRange;
    return this;
  }

  public LeaderBoardUseCase<Model> withSortBy(String sortBy) {
    mSortBy = sortBy;
    return this;
  }
}
