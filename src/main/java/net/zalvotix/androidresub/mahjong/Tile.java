/*
 * Immutable tile with a board position and a type string.
 */
package net.zalvotix.androidresub.mahjong;

import java.util.Objects;

public class Tile {
  private final int layer;
  private final int row;
  private final int col;
  private final String type;

  Tile(int layer, int row, int col, String type) {
    this.layer = layer;
    this.row = row;
    this.col = col;
    this.type = type;
  }

  int getLayer() {
    return layer;
  }

  int getCol() {
    return col;
  }

  int getRow() {
    return row;
  }

  /**
   * Equality and hash use only the type, so tiles at different positions compare equal; Board
   * relies on this to group free tiles by type in a HashMap.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Tile tile = (Tile) o;
    return Objects.equals(type, tile.type);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type);
  }
}
