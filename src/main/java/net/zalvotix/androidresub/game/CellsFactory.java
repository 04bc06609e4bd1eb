/*
 * Builds shuffled cell lists for the 3x3, 4x4 and 5x5 boards, with each card image appearing an
 * even number of times so every card can be paired. The 3x3 and 5x5 lists also get one cell made
 * with the no-argument Cell constructor, placed at the grid's centre after shuffling so it sits in
 * the same spot in every deal.
 */
package net.zalvotix.androidresub.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.game.domain.Cell;

class CellsFactory {
    private CellsFactory() {
    }

    static List<Cell> create3x3() {
        List<Cell> cells = new ArrayList<>(9);
        int[] drawables = {R.drawable.ic_1, R.drawable.ic_2, R.drawable.ic_3, R.drawable.ic_4};
        // 4 pairs
        for (int i = 0; i < 2; i++) {
            for (int drawable : drawables) {
                cells.add(new Cell(GameState.UNDEFINED, drawable));
            }
        }
        Collections.shuffle(cells);
        // Inserted after the shuffle at index 4, the middle of a row-major 3x3 grid (row 1, column
        // 1), giving 9 cells.
        cells.add(4, new Cell());
        return cells;
    }

    static List<Cell> create4x4() {
        List<Cell> cells = new ArrayList<>(16);
        int[][] drawables = {{R.drawable.ic_1, R.drawable.ic_2, R.drawable.ic_3, R.drawable.ic_4},
                {R.drawable.ic_5, R.drawable.ic_6, R.drawable.ic_7, R.drawable.ic_8}};
        for (int i = 0; i < 4; i++) {
            // Rows alternate between the two image sets (i = 0 and 2 use the first, i = 1 and 3
            // the second), so each of the eight images is added twice: 16 cells, 8 pairs.
            int idx = i % 2 == 0 ? 0 : 1;
            for (int j = 0; j < 4; j++) {
                cells.add(new Cell(GameState.UNDEFINED, drawables[idx][j]));
            }
        }
        Collections.shuffle(cells);
        return cells;
    }

    static List<Cell> create5x5() {
        List<Cell> cells = new ArrayList<>(25);
        // 24 images: four each of the first four, six of the fifth and two of the sixth, all even
        // counts so every image forms whole pairs.
        int[] drawables = {R.drawable.ic_1, R.drawable.ic_1, R.drawable.ic_1, R.drawable.ic_1,
                R.drawable.ic_2, R.drawable.ic_2, R.drawable.ic_2, R.drawable.ic_2,
                R.drawable.ic_3, R.drawable.ic_3, R.drawable.ic_3, R.drawable.ic_3,
                R.drawable.ic_4, R.drawable.ic_4, R.drawable.ic_4, R.drawable.ic_4,
                R.drawable.ic_5, R.drawable.ic_5, R.drawable.ic_5, R.drawable.ic_5, R.drawable.ic_5, R.drawable.ic_5,
                R.drawable.ic_6, R.drawable.ic_6
        };
        for (int i = 0; i < drawables.length; i++) {
            cells.add(new Cell(GameState.UNDEFINED, drawables[i]));
        }
        Collections.shuffle(cells);
        cells.add(new Cell());
        final int lastIndex = cells.size() - 1;
        // Moves the appended cell from index 24 to index 12, the centre of a row-major 5x5 grid
        // (row 2, column 2), and sends the card that was there to the end.
        Collections.swap(cells, 12, lastIndex);
        return cells;
    }
}
