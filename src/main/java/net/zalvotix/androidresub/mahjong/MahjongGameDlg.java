/*
 * Full-screen end-of-game dialog whose win or loss texts are chosen from a boolean argument set by
 * its two factory methods. The host is reached through Callback: the close button reports
 * onClosed, and a tap on the dialog's root view reports onActionClicked, each after dismissing.
 */
package net.zalvotix.androidresub.mahjong;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class MahjongGameDlg extends DialogFragment {

  public static final String TAG = "MahjongGameDlg";
  static final String WIN_STATE_EXTRA = "win_state";
  private View closeView;
  private Callback callback;

  /**
   * The flag goes into the arguments Bundle rather than a constructor, so it survives the system
   * recreating the fragment.
   */
  static MahjongGameDlg createWinState() {
    Bundle bundle = new Bundle();
    bundle.putBoolean(WIN_STATE_EXTRA, true);
    MahjongGameDlg mahjongGameDlg = new MahjongGameDlg();
    mahjongGameDlg.setArguments(bundle);
    return mahjongGameDlg;
  }

  static MahjongGameDlg createLooseState() {
    Bundle bundle = new Bundle();
    bundle.putBoolean(WIN_STATE_EXTRA, false);
    MahjongGameDlg mahjongGameDlg = new MahjongGameDlg();
    mahjongGameDlg.setArguments(bundle);
    return mahjongGameDlg;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
  }

  /**
   * The host context must implement Callback, otherwise this cast throws ClassCastException;
   * onDetach clears the reference, so no callback reaches a detached host.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    callback = (Callback) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.mahjong_game_dlg, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    closeView = view.findViewById(R.id.mahjong_game_dlg_close_button);
    closeView.setOnClickListener(v -> {
      dismiss();
      if (callback != null) callback.onClosed();
    });

    TextView titleView = view.findViewById(R.id.mah_title_dlg);
    TextView bodyView = view.findViewById(R.id.mah_body_text);
    TextView actionBtn = view.findViewById(R.id.mahjong_game_dlg_button_text);

    Bundle arguments = getArguments();

    // Without arguments the views keep the text from the layout; the false default selects the
    // loss texts.
    if (arguments != null) {
      final boolean isWon = arguments.getBoolean(WIN_STATE_EXTRA, false);
      titleView.setText(isWon ? R.string.mahjong_dialog_title : R.string.mahjong_dialog_title_loose);
      bodyView.setText(isWon ? R.string.mah_win_text : R.string.mah_win_text_loose);
      actionBtn.setText(isWon ? R.string.mah_play_again : R.string.mah_play_again_loose);
    }

    view.setOnClickListener(v -> {
      dismiss();
      if (callback != null) callback.onActionClicked();
    });
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callback = null;
  }

  public interface Callback {
    void onClosed();

    void onActionClicked();
  }
}
