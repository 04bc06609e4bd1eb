package net.zalvotix.androidresub.mahjong;

/**
 * A board layout as Board reads it: [layer][row][col], nonzero where a tile sits.
 */
interface Layout {
  int[][][] create();

  /**
   * A three-layer pyramid of 36 tiles on a 9 x 13 grid: 4 rows of 6 at the bottom, 2 rows of 5
   * above them offset by half a tile, and 2 tiles on top. Tiles sit two cells apart and never on
   * the first or last row or column, so Board's checks around a tile stay inside the grid.
   */
  class DefaultImpl implements Layout {
    private static final int ROWS = 9;
    private static final int COLS = 13;

    @Override
    public int[][][] create() {
      int[][][] layout = new int[3][ROWS][COLS];
      place(layout[0], new int[] {1, 3, 5, 7}, new int[] {1, 3, 5, 7, 9, 11});
      place(layout[1], new int[] {3, 5}, new int[] {2, 4, 6, 8, 10});
      place(layout[2], new int[] {4}, new int[] {5, 7});
      return layout;
    }

    private static void place(int[][] layer, int[] rows, int[] cols) {
      for (int row : rows) {
        for (int col : cols) {
          layer[row][col] = 1;
        }
      }
    }
  }
}
