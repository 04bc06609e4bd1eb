/*
 * Builds a shuffled pool of tile type strings, draws a requested number of them as matching pairs,
 * and maps type strings to drawable resources.
 */
package net.zalvotix.androidresub.mahjong;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

import net.zalvotix.androidresub.R;

class TileProvider {
  private static final String C = "C";
  private static final String B = "B";
  private static final String F = "F";
  private LinkedList<String> tiles = new LinkedList<>();

  TileProvider() {
    // The pool holds two each of five C types, two each of four B types and one F, 19 entries in
    // all.
    for (int i = 1; i < 6; i++) {
      for (int j = 0; j < 2; j++) {
        tiles.add(i + C);
      }
    }

    Collections.shuffle(tiles);
    for (int i = 1; i < 5; i++) for (int j = 0; j < 2; j++) tiles.add(i + B);
    Collections.shuffle(tiles);
    for (int i = 0; i < 1; i++) tiles.add(F);
    Collections.shuffle(tiles);
  }

  /**
   * Each draw removes one pool entry and adds it twice, so provide(3) returns six strings, and a
   * later call draws only from what is left; because the pool has duplicates, a type can appear
   * four times.
   */
  LinkedList<String> provide(final int total) {
    final Random random = new Random(total);
    final LinkedList<String> tilesTotal = new LinkedList<>();

    for (int i = 0; i < total; i++) {
      int index = random.nextInt(tiles.size());
      String tileType = tiles.get(index);

      tilesTotal.add(tileType);
      tilesTotal.add(tileType);

      tiles.remove(index);
    }
    Collections.shuffle(tilesTotal);

    return tilesTotal;
  }

  int resourceDecoder(String tilesRess) {
    switch (tilesRess) {
      case "1" + B: return R.drawable.a_2;
      case 2 + B: return R.drawable.a_4;
      case 3 + B: return R.drawable.a_5;
      case 4 + B: return R.drawable.a_3;

      case "1" + C: return R.drawable.a_1_1;
      case "2" + C: return R.drawable.a_2_1;
      case "3" + C: return R.drawable.a_3_1;
      case "4" + C: return R.drawable.a_4_1;
      case "5" + C: return R.drawable.a_5_1;
      // Any unknown string falls through to the F drawable.
      default:
      case F: return R.drawable.a_1;
    }
  }
}
