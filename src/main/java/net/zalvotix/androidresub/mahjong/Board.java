/*
 * Models a layered tile board. A layout array fixes the shape and the slot count per layer, and a
 * parallel grid records which positions are occupied. The freeness checks read that grid: a tile
 * is free when nothing covers it on the layer above and at least one horizontal side is open.
 * isPairsLeft combines these checks with type-based Tile equality to tell whether a move remains.
 */
package net.zalvotix.androidresub.mahjong;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Board {
  /**
   * The three max fields hold last valid indices, not sizes, so a layout of 3 layers gives
   * maxlayers 2.
   */
  private final int maxcols;
  private final int maxrows;
  private final int maxlayers;

  private final Tile[][][] tilesMap;
  private final int[][][] boardLayout;
  private final int[][] tilesCountOnEveryLayer;

  Board(int[][][] boardLayout) {
    this.boardLayout = boardLayout;
    this.maxcols = boardLayout[0][0].length - 1;
    this.maxrows = boardLayout[0].length - 1;
    this.maxlayers = boardLayout.length - 1;
    this.tilesMap = new Tile[boardLayout.length][boardLayout[0].length][boardLayout[0][0].length];
    this.tilesCountOnEveryLayer = calculateQntOnEveryLevel(boardLayout);
  }

  /**
   * Counts the non-zero layout cells of each layer; each count sits in column 0 of a one-wide row
   * and is read back by getCount.
   */
  private int[][] calculateQntOnEveryLevel(int[][][] boardLayout) {
    int[][] result = new int[boardLayout.length][1];

    for (int i = 0; i < boardLayout.length; i++) {
      for (int[] row : boardLayout[i]) {
        for (int col : row) {
          if (col != 0) {
            result[i][0]++;
          }
        }
      }
    }

    return result;
  }

  int getCount(int level) {
    return tilesCountOnEveryLayer[level][0];
  }

  /**
   * Places a tile at its own layer, row and column; removeTile clears that cell whatever it holds.
   */
  void addTile(Tile tile) {
    tilesMap[tile.getLayer()][tile.getRow()][tile.getCol()] = tile;
  }

  void removeTile(Tile tile) {
    tilesMap[tile.getLayer()][tile.getRow()][tile.getCol()] = null;
  }

  int levels() {
    return this.boardLayout.length;
  }

  int[][] level(int level) {
    return this.boardLayout[level];
  }

  boolean isEmpty() {
    int qnt = 0;
    for (Tile[][] tilesLevel : tilesMap)
      for (Tile[] row : tilesLevel)
        for (Tile col : row)
          if (col != null) {
            qnt++;
          }

    return qnt == 0;
  }

  boolean isFreeTile(Tile tile) {
    return isFreeTile(tile.getLayer(), tile.getRow(), tile.getCol());
  }

  private boolean isFreeTile(final int l, final int r, final int c) {
    return freeAbove(l, r, c, maxlayers, maxrows, maxcols) &&
        (freeLeft(l, r, c, maxrows) || freeRight(l, r, c, maxrows, maxcols));
  }

  /**
   * Scans the 3 by 3 block centred on (r, c) in the next layer up; on the top layer, on the last
   * row, or in the first or last column it reports free without looking.
   */
  private boolean freeAbove(final int l, final int r, final int c, int maxlayers, int maxrows, int maxcols) {
    final int above = l + 1;
    if (above <= maxlayers && r != maxrows && c != 0 && c != maxcols) {
      for (int i = r - 1; i <= r + 1; i++)
        for (int j = c - 1; j <= c + 1; j++)
          if (tilesMap[above][i][j] != null) return false;
    }
    return true;
  }

  /**
   * Looks two columns to the left on the same layer across rows r-1 to r+1; for c = 4, r = 3 that
   * is column 2, rows 2 to 4. Near the first column, or on the first or last row, it counts as
   * free.
   */
  private boolean freeLeft(final int l, final int r, final int c, int maxrows) {
    final int leftCol = c - 2;
    if (leftCol >= 0 && r != 0 && r != maxrows) {
      for (int i = r - 1; i <= r + 1; i++)
        if (tilesMap[l][i][leftCol] != null) return false;
    }
    return true;
  }

  private boolean freeRight(final int l, final int r, final int c, int maxrows, int maxcols) {
    final int rightCol = c + 2;
    if (rightCol <= maxcols && r != 0 && r != maxrows) {
      for (int i = r - 1; i <= r + 1; i++)
        if (tilesMap[l][i][rightCol] != null) return false;
    }
    return true;
  }

  /**
   * Groups free tiles by type, since Tile equality ignores position, then lists every unordered
   * pair inside each group; a group of three gives pairs (0,1), (0,2) and (1,2). The result is
   * true when some type has at least two free tiles.
   */
  boolean isPairsLeft() {
    Map<Tile, List<Triple>> indexMap = new HashMap<>();

    for (int l = tilesMap.length - 1; l >= 0; l--) {
      Tile[][] rows = tilesMap[l];
      for (int r = 0; r < rows.length; r++) {
        Tile[] cols = rows[r];

        for (int c = cols.length - 1; c >= 0; c--) {
          if (cols[c] != null && isFreeTile(l, r, c)) {
            if (indexMap.containsKey(cols[c])) {
              List<Triple> triples = indexMap.get(cols[c]);
              triples.add(new Triple(l, r, c));
              indexMap.put(cols[c], triples);
            } else {
              List<Triple> triples = new ArrayList<>();
              triples.add(new Triple(l, r, c));
              indexMap.put(cols[c], triples);
            }
          }
        }
      }
    }

    List<Pair<Triple, Triple>> pairs = new ArrayList<>();
    for (Map.Entry<Tile, List<Triple>> tilesData : indexMap.entrySet()) {
      List<Triple> tilesEntry = tilesData.getValue();
      if (!tilesEntry.isEmpty()) {
        for (int from = 1; from < tilesEntry.size(); from++) {
          for (int to = 0; to < from; to++) {
            pairs.add(new Pair<>(tilesEntry.get(to), tilesEntry.get(from)));
          }
        }
      }
    }

    return !pairs.isEmpty();
  }

  private static class Triple {
    final int level;
    final int row;
    final int col;

    Triple(final int level, final int row, final int col) {
      this.level = level;
      this.row = row;
      this.col = col;
    }
  }
}
