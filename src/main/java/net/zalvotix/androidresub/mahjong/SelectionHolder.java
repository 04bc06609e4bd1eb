/*
 * Toggles ids in and out of a selection list.
 */
package net.zalvotix.androidresub.mahjong;

import java.util.ArrayList;
import java.util.List;

class SelectionHolder {
  private List<Integer> selectionIds = new ArrayList<>(2);

  public void onClick(int id) {
    if (selectionIds.contains(id)) {
      // The position is looked up first because remove with an int argument removes by index, not
      // by value.
      int index = selectionIds.indexOf(id);
      selectionIds.remove(index);
    } else {
      selectionIds.add(id);
    }
  }

  public boolean pairSelected() {
    return false;
  }
}
