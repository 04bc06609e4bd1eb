/*
 * An immutable holder for in-game move data: moves made, the moves limit, a token, the heart
 * count, a game state code, whether ads are available, and the table type. movesLessThenMax
 * compares the moves made against the limit. Equality and the hash code use only moves and
 * maxMoves, so two states that differ only in token, hearts or game state count as equal.
 */
package net.zalvotix.androidresub.game;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GameMovesViewState {
    private final int moves;
    private final int maxMoves;
    private final String token;
    private final long diamonds;
    private final int gameState;
    private final boolean adsAvailable;
    private final int tableType;

    public GameMovesViewState(int moves,
                              int maxMoves,
                              final String token,
                              final long diamonds,
                              final int gameState,
                              final boolean adsAvailable,
                              int tableType) {
        this.moves = moves;
        this.maxMoves = maxMoves;
        this.token = token;
        this.diamonds = diamonds;
        this.gameState = gameState;
        this.adsAvailable = adsAvailable;
        this.tableType = tableType;
    }

    public boolean isAdsAvailable() {
        return adsAvailable;
    }

    public long getDiamonds() {
        return diamonds;
    }

    int getMoves() {
        return moves;
    }

    public int getMaxMoves() {
        return maxMoves;
    }

    public String getToken() {
        return token;
    }

    public int gameState() {
        return gameState;
    }

    /**
     * Inclusive check: with moves 5 and maxMoves 5 it returns true, and only 6 or more returns
     * false.
     */
    boolean movesLessThenMax() {
        return moves <= maxMoves;
    }

    public int getTableType() {
        return tableType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameMovesViewState that = (GameMovesViewState) o;
        // Compares only moves and maxMoves; the other five fields are ignored.
        return new EqualsBuilder().append(moves, that.moves)
                .append(maxMoves, that.maxMoves)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal states always share a hash code.
        return new HashCodeBuilder(17, 37).append(moves)
                .append(maxMoves)
                .toHashCode();
    }
}
