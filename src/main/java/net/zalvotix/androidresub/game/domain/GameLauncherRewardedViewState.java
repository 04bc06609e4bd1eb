/*
 * Tells the launcher UI whether a user refresh is running. GameLauncherViewModel.refreshUser posts
 * inProgress when it subscribes and isCompleted when it completes.
 */
package net.zalvotix.androidresub.game.domain;

public class GameLauncherRewardedViewState {
    private final boolean inProgress;

    static GameLauncherRewardedViewState inProgress() {
        return new GameLauncherRewardedViewState(true);
    }

    static GameLauncherRewardedViewState isCompleted() {
        return new GameLauncherRewardedViewState(false);
    }

    private GameLauncherRewardedViewState(final boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
