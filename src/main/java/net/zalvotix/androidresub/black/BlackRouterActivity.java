/*
 * Adds nothing to its base activity; its constant is the preference key that
 * BlackSubRouterActivity reads as a launch count.
 */
package net.zalvotix.androidresub.black;

import android.os.Bundle;

import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;

@Deprecated
public class BlackRouterActivity extends RxBaseSlotsActivity {
  public static final String LOBBY_LAUNCHED_340 = "lobby_launched_340";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
