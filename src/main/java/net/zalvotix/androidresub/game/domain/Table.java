/*
 * Pairs a grid type code with the table's list of cells, and converts grid types between layers.
 * fromNetwork turns the server's GameTypeRo into one of the int constants, and mapToUi turns such
 * a constant into a call on one of three callbacks. For square grids the code equals the side
 * length, so 3, 4 and 5 are both codes and sizes.
 */
package net.zalvotix.androidresub.game.domain;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import net.zalvotix.androidresub.game.network.GameTypeRo;

public class Table {

    public static final int TYPE_CONSTRUCTOR = 0;
    public static final int TYPE_3X3 = 3;
    public static final int TYPE_4X4 = 4;
    public static final int TYPE_5X5 = 5;
    public static final int TYPE_NONE = -1;

    private final int type;
    private final List<Cell> cells;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TableType {}

    /**
     * The column count is stored as the type as-is, so cols of 4 gives TYPE_4X4.
     */
    public Table(int cols, List<Cell> cells) {
        this.type = cols;
        this.cells = cells;
    }

    public int getTableType() {
        return type;
    }

    public List<Cell> getCells() {
        return cells;
    }

    @TableType
    public static int fromNetwork(GameTypeRo tableTypeRo) {
        // Every current GameTypeRo constant has its own case; a null argument throws
        // NullPointerException at the switch.
        switch (tableTypeRo) {
            case THREE:
                return TYPE_3X3;
            case FOUR:
                return TYPE_4X4;
            case FIVE:
                return TYPE_5X5;
            case CONSTRUCTOR:
                return TYPE_CONSTRUCTOR;
            default:
                return TYPE_NONE;
        }
    }


    /**
     * Runs at most one callback; TYPE_CONSTRUCTOR (0), TYPE_NONE (-1) and any other value match no
     * case and run nothing.
     */
    public static void mapToUi(@TableType int tableType,  Runnable three, Runnable four, Runnable five) {
        switch ((tableType)) {
            case TYPE_3X3:
                three.run();
                break;
            case TYPE_4X4:
                four.run();
                break;
            case TYPE_5X5:
                five.run();
                break;
        }
    }
}
