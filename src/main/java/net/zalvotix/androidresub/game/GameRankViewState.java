package net.zalvotix.androidresub.game;

/**
 * The user's rank and season progress percent shown by GameRankView.
 */
public class GameRankViewState {
    private final long rank;
    private final int progress;

    public GameRankViewState(Long rank, Integer progress) {
        this.rank = rank;
        this.progress = progress;
    }

    public long getRank() {
        return rank;
    }

    public int getProgress() {
        return progress;
    }
}
