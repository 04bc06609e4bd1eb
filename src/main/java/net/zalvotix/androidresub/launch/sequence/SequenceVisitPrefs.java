/*
 * Keeps a single "visit" flag in private shared preferences: isNewVisit reports true until
 * lobbyHasBeenVisited writes false, which apply saves asynchronously.
 */
package net.zalvotix.androidresub.launch.sequence;

import android.content.Context;
import android.content.SharedPreferences;

public class SequenceVisitPrefs {

  private final SharedPreferences prefs;

  public SequenceVisitPrefs(Context context) {
    this.prefs = context.getSharedPreferences("sequence_prefs", Context.MODE_PRIVATE);
  }

  public boolean isNewVisit() {
    return prefs.getBoolean("visit", true);
  }

  public void lobbyHasBeenVisited() {
    prefs.edit().putBoolean("visit", false).apply();
  }
}
