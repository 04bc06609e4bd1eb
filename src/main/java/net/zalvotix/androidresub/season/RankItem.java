package net.zalvotix.androidresub.season;

import net.zalvotix.androidresub.util.NumberUtils;

/**
 * One row of the season ladder, built from a RankRo.
 */
public class RankItem {

    public final int rank;
    public final String rewardIcon;
    public final boolean claimed;
    public final boolean available;

    RankItem(int rank, String rewardIcon, boolean claimed, boolean available) {
        this.rank = rank;
        this.rewardIcon = rewardIcon;
        this.claimed = claimed;
        this.available = available;
    }

    /**
     * The rank with comma grouping, e.g. 1500 gives "1,500".
     */
    public String rankFormatted() {
        return NumberUtils.commaSeparatedNumber(rank);
    }
}
