/*
 * Holds the season screen data built by SeasonViewModel.mapper: the user's rank and progress, the
 * unclaimed ranks, the season name as title and the date range as subtitle.
 */
package net.zalvotix.androidresub.season;

import java.util.List;

public class SeasonViewState {

    private final long rank;
    private final int progress;
    private final List<RankItem> ranks;
    private final String title;
    private final String subTitle;

    SeasonViewState(long rank, final int progress, final List<RankItem> ranks,
                    final String title,
                    final String subTitle) {
        this.rank = rank;
        this.progress = progress;
        this.ranks = ranks;
        this.title = title;
        this.subTitle = subTitle;
    }

    /**
     * Rank as decimal text, for example 0 gives "0".
     */
    String getRank() {
        return String.valueOf(rank);
    }

    int getProgress() {
        return progress;
    }

    /**
     * Appends a percent sign without clamping, so a progress of 45 gives "45%".
     */
    String getProgressFormatted() {
        return progress + "%";
    }

    List<RankItem> getRanks() {
        return ranks;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
