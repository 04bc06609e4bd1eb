/*
 * Hosts the tile game: it builds a board from the default layout, hands it with the screen metrics
 * to the tile view group, and shows the end dialog when that group reports a win or a loss. Both
 * dialog callbacks start a fresh game by building and binding a new board.
 */
package net.zalvotix.androidresub.mahjong;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.DisplayMetrics;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

public class MahjongActivity extends RxBaseSlotsActivity implements MahjongGameDlg.Callback {

  private TileViewGroup tilesGroup;
  private Board board;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mahjong);

    board = new Board(new Layout.DefaultImpl().create());
    tilesGroup = findViewById(R.id.tilesGroup);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    tilesGroup.bindBoard(board, displayMetrics);

    tilesGroup.setCallback(new TileViewGroup.Callback() {
      @Override
      public void onUserWon() {
        MahjongGameDlg.createWinState().show(getSupportFragmentManager(), MahjongGameDlg.TAG);
      }

      @Override
      public void onUserLoose() {
        MahjongGameDlg.createLooseState().show(getSupportFragmentManager(), MahjongGameDlg.TAG);
      }
    });

    // The activity finishes only when the click animation ends, not at the moment of the click.
    findViewById(R.id.back_button)
        .setOnClickListener(v -> StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            MahjongActivity.this.finish();
          }
        }));
  }

  /**
   * Closing the dialog with its close button also starts a new game, the same as its main action.
   */
  @Override public void onClosed() {
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    board = new Board(new Layout.DefaultImpl().create());
    tilesGroup.bindBoard(board, displayMetrics);
  }

  @Override public void onActionClicked() {
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    board = new Board(new Layout.DefaultImpl().create());
    tilesGroup.bindBoard(board, displayMetrics);
  }
}
