/*
 * Shows the end-of-game result dialog. It reads a parcelled Congrats from the fragment arguments
 * and fills in the score, the board label and multiplier, the timer and rotation bonus percentages
 * and the total win. Taps on close, next and menu are passed to the host through Callback, and
 * then the dialog dismisses itself. The click subscription stays active until onDestroyView pushes
 * DESTROY_VIEW into the lifecycle subject.
 */
package net.zalvotix.androidresub.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jakewharton.rxbinding3.view.RxView;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.game.domain.Congrats;
import net.zalvotix.androidresub.game.domain.Table;
import net.zalvotix.androidresub.util.NumberUtils;

public class GameCongratsDialogFragment extends DialogFragment {

  static final String TAG = "GameCongratsDialogFragment";
  static final String CONGRATS_EXTRA = "congrats_extra";

  /**
   * Starts at CREATE_VIEW so lifecycle() has a current event from the first subscription;
   * bindUntilEvent ends the click stream once DESTROY_VIEW arrives.
   */
  private BehaviorSubject<FragmentEvent> lifecycleSubject =
      BehaviorSubject.createDefault(FragmentEvent.CREATE_VIEW);

  private Callback callback;
  private int tableType;

  /**
   * Arguments must be set through this factory before the dialog is shown, because onViewCreated
   * throws when they are missing.
   */
  public static GameCongratsDialogFragment newInstance(Congrats congrats) {
    final Bundle args = new Bundle();
    args.putParcelable(CONGRATS_EXTRA, congrats);

    final GameCongratsDialogFragment fragment = new GameCongratsDialogFragment();
    fragment.setArguments(args);

    return fragment;
  }

  public final Observable<FragmentEvent> lifecycle() {
    // hide() exposes only the Observable side, so callers can read events but cannot push them
    // into the subject.
    return lifecycleSubject.hide();
  }

  @Override public void onCreate( @Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Full-screen with no title; because it is not cancelable, back presses and outside taps leave
    // it open, so only the three buttons close it.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    setCancelable(false);
  }

  @Override public void onAttach(@NonNull final Context context) {
    super.onAttach(context);
    // The host context must implement Callback, otherwise this cast throws ClassCastException.
    callback = (Callback) context;
  }

  @Nullable @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                           @Nullable final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_dialog_congrats, container, false);
  }

  @Override public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Each button runs its own callback first, and then the merged stream dismisses the dialog;
    // dismissAllowingStateLoss still dismisses after the host state has been saved.
    Observable.merge(
        RxView.clicks(view.findViewById(R.id.close_btn)).doOnNext(__ -> callback.onCloseClicked()),
        RxView.clicks(view.findViewById(R.id.next)).doOnNext(__ -> callback.onNextClicked()),
        RxView.clicks(view.findViewById(R.id.menu)).doOnNext(__ -> callback.onMenuClicked()))
        .doOnNext(__ -> dismissAllowingStateLoss())
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(RxLifecycle.bindUntilEvent(lifecycle(), FragmentEvent.DESTROY_VIEW))
        .subscribe();

    // Missing arguments are treated as a programming error, while a missing Congrats inside them
    // only skips the value fields.
    final Bundle extras = getArguments();
    if (extras == null) {
      throw new RuntimeException("Did you forget put `Congrats` as argument?");
    }

    final Congrats congrats = extras.getParcelable(CONGRATS_EXTRA);

    // The button subscription above is already active, so the buttons still work and the value
    // fields keep their layout defaults.
    if (congrats == null) return;

    final TextView scoreValue = view.findViewById(R.id.score_value);

    final TextView typeTitle = view.findViewById(R.id.type_title);
    final TextView typeValue = view.findViewById(R.id.type_value);

    final TextView timerValue = view.findViewById(R.id.timer_value);
    final TextView rotationValue = view.findViewById(R.id.rotation_value);

    final TextView winValue = view.findViewById(R.id.win_value);

    scoreValue.setText(String.valueOf(congrats.getScore()));

    // The board type picks which single block runs, and that block sets the board label and its
    // multiplier text.
    Table.mapToUi(
        congrats.getGameBoardType(),
        () -> {
          typeTitle.setText("3x3 Gameboard");
          typeValue.setText("x1");
        },
        () -> {
          typeTitle.setText("4x4 Gameboard");
          typeValue.setText("x2");
        },
        () -> {
          typeTitle.setText("5x5 Gameboard");
          typeValue.setText("x3");
        }
    );

    // For example, a percent of 15 is shown as "+15% Bonus"; %% writes a literal percent sign.
    timerValue.setText(String.format("+%s%% Bonus", congrats.getTimerBonusPercent()));
    rotationValue.setText(String.format("+%s%% Bonus", congrats.getTileBonusPercent()));

    winValue.setText(NumberUtils.commaSeparatedNumberWithDecimalV2(congrats.getTotalWin()));
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // This must be sent before onComplete, because the click binding ends on this event and a
    // completed subject would not deliver it.
    lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    lifecycleSubject.onComplete();
  }

  @Override public void onDetach() {
    super.onDetach();
    // Cleared so the detached fragment no longer holds a reference to the host.
    this.callback = null;
  }

  interface Callback {
    void onCloseClicked();
    void onNextClicked();
    void onMenuClicked();
  }
}
