/*
 * Holds one board cell: its game state, the drawable resource it shows, and whether it is a
 * playable tile or a stub filler.
 */
package net.zalvotix.androidresub.game.domain;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.zalvotix.androidresub.game.GameState;

public class Cell {
    /**
     * The source-retained int definition lets lint restrict item types to PLAYABLE or STUB; it
     * adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAYABLE, STUB})
    @interface ItemType {}

    public static final int PLAYABLE = 1;
    public static final int STUB = 0;

    public GameState state;
    public int drawableResId;
    private int itemType;

    Cell(final GameState state, final int drawableResId, final @ItemType int itemType) {
        this.state = state;
        this.drawableResId = drawableResId;
        this.itemType = itemType;
    }

    public Cell(final GameState state, final int drawableResId) {
        this(state, drawableResId, PLAYABLE);
    }

    // Placeholder cell without a drawable
    public Cell() {
        // Marked STUB with state MATCH, so getItemType tells it apart from playable cells.
        this(GameState.MATCH, -1, STUB);
    }

    public @ItemType int getItemType() {
        return itemType;
    }
}
