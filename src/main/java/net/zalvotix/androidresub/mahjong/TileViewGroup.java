package net.zalvotix.androidresub.mahjong;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * Lays out a Board's tiles and plays it: tapping two free tiles of the same type removes both. The
 * game is won when the board is empty and lost when no free pair is left.
 */
public class TileViewGroup extends FrameLayout {

  interface Callback {
    void onUserWon();

    void onUserLoose();
  }

  private static final float SELECTED_ALPHA = 0.6f;

  private Board board;
  private Callback callback;
  private Tile selectedTile;
  private TileView selectedView;

  public TileViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  void setCallback(Callback callback) {
    this.callback = callback;
  }

  /**
   * Deals a new set of tiles onto the board and shows them centred on the screen, shrunk when the
   * board is larger than the screen. A tile is two grid cells wide and two high; each layer is
   * drawn a little up and to the left of the one below.
   */
  void bindBoard(Board board, DisplayMetrics displayMetrics) {
    this.board = board;
    removeAllViews();
    selectedTile = null;
    selectedView = null;

    int total = 0;
    for (int l = 0; l < board.levels(); l++) {
      total += board.getCount(l);
    }
    // Every type is dealt twice, so half as many types as tiles are asked for.
    TileProvider tileProvider = new TileProvider();
    LinkedList<String> types = tileProvider.provide(total / 2);

    int rows = board.level(0).length;
    int cols = board.level(0)[0].length;
    // TileView decides its own full size; a spare one is asked for it.
    TileView sizeProbe = new TileView(getContext(), null);
    sizeProbe.adjustSize();
    int tileWidth = sizeProbe.getLayoutParams().width;
    int tileHeight = sizeProbe.getLayoutParams().height;
    float boardWidth = (cols - 1) * tileWidth / 2f;
    float boardHeight = (rows - 1) * tileHeight / 2f;
    float scale = Math.min(1f, Math.min(displayMetrics.widthPixels / boardWidth,
        displayMetrics.heightPixels / boardHeight));
    float cellWidth = tileWidth * scale / 2f;
    float cellHeight = tileHeight * scale / 2f;
    float layerShift = tileWidth * scale / 10f;
    float left = (displayMetrics.widthPixels - boardWidth * scale) / 2f;
    float top = (displayMetrics.heightPixels - boardHeight * scale) / 2f;

    for (int l = 0; l < board.levels(); l++) {
      int[][] level = board.level(l);
      for (int r = 0; r < level.length; r++) {
        for (int c = 0; c < level[r].length; c++) {
          if (level[r][c] == 0) {
            continue;
          }
          String type = types.poll();
          final Tile tile = new Tile(l, r, c, type);
          board.addTile(tile);

          final TileView tileView = new TileView(getContext(), null);
          tileView.adjustSize();
          LayoutParams params = (LayoutParams) tileView.getLayoutParams();
          params.width = Math.round(2 * cellWidth);
          params.height = Math.round(2 * cellHeight);
          params.leftMargin = Math.round(left + (c - 1) * cellWidth - l * layerShift);
          params.topMargin = Math.round(top + (r - 1) * cellHeight - l * layerShift);
          tileView.setBackgroundResource(tileProvider.resourceDecoder(type));
          tileView.setOnClickListener(v -> onTileClicked(tile, tileView));
          addView(tileView, params);
        }
      }
    }
  }

  private void onTileClicked(Tile tile, TileView tileView) {
    if (!board.isFreeTile(tile)) {
      return;
    }
    if (selectedTile == null) {
      select(tile, tileView);
    } else if (selectedTile == tile) {
      deselect();
    } else if (selectedTile.equals(tile)) {
      // Same type: the pair leaves the board.
      board.removeTile(selectedTile);
      board.removeTile(tile);
      removeView(selectedView);
      removeView(tileView);
      selectedTile = null;
      selectedView = null;
      if (board.isEmpty()) {
        callback.onUserWon();
      } else if (!board.isPairsLeft()) {
        callback.onUserLoose();
      }
    } else {
      deselect();
      select(tile, tileView);
    }
  }

  private void select(Tile tile, TileView tileView) {
    selectedTile = tile;
    selectedView = tileView;
    tileView.setAlpha(SELECTED_ALPHA);
  }

  private void deselect() {
    selectedView.setAlpha(1f);
    selectedTile = null;
    selectedView = null;
  }
}
