/*
 * Lets the player pick a 3x3, 4x4 or 5x5 board and start a game. The three board icons act as a
 * single-choice group: tapping one clears the other two, flips its own flag in checkedViewState
 * and enables or disables the play button to match. Play taps are sampled against the combined
 * toggle state, then send a Construct with the chosen size to the host Callback and dismiss the
 * dialog. Close taps only notify the host. Subscriptions are held in disposables and cleared in
 * onDestroyView.
 */
package net.zalvotix.androidresub.game;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.game.domain.Construct;
import net.zalvotix.androidresub.util.RxLogger;

public class GameConstructorDialogFragment extends DialogFragment {

  static final String TAG = "GameConstructorDialogFragment";

  /**
   * Holds the close/play subscription, which in turn keeps the three toggle streams subscribed.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Maps each board icon's view id to whether that icon is selected; entries are seeded false in
   * onViewCreated before any lambda reads them.
   */
  private SparseArray<Boolean> checkedViewState = new SparseArray<>();

  private Callback callback;
  /**
   * The last board size tapped (3, 4 or 5). It is set on every tap, even one that deselects, and
   * keeps the int default of 0 until the first tap.
   */
  private int tableType;

  public static GameConstructorDialogFragment newInstance() {
    final Bundle args = new Bundle();

    final GameConstructorDialogFragment fragment = new GameConstructorDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate( @Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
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
    return inflater.inflate(R.layout.layout_dialog_constructor, container, false);
  }

  @Override public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final AppCompatImageView imageView3x3 = view.findViewById(R.id.ic_3x3);
    // Seeding every icon as unselected lets the toggle and combine code unbox get() results
    // without meeting a null.
    checkedViewState.put(imageView3x3.getId(), false);
    final AppCompatImageView imageView4x4 = view.findViewById(R.id.ic_4x4);
    checkedViewState.put(imageView4x4.getId(), false);
    final AppCompatImageView imageView5x5 = view.findViewById(R.id.ic_5x5);
    checkedViewState.put(imageView5x5.getId(), false);

    final AppCompatImageView playButton = view.findViewById(R.id.play_button);

    // Clicks less than 120 ms apart collapse into the last one. debounce emits on a background
    // scheduler, so observeOn brings the view updates back to the main thread. The other two icons
    // are cleared before this one toggles, so at most one flag is true afterwards. Example: with
    // 3x3 unselected, a tap sets tableType to 3, clears 4x4 and 5x5, flips 3x3 to true and enables
    // play; a second tap flips it back to false and disables play, while tableType stays 3.
    final Observable<Boolean> toggle3x3 =
        RxView.clicks(imageView3x3)
          .debounce(120 , TimeUnit.MILLISECONDS)
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(__ -> tableType = 3)
          .doOnNext(__ -> uncheckStateForView(imageView4x4, R.drawable.ic_4_x_4))
          .doOnNext(__ -> uncheckStateForView(imageView5x5, R.drawable.ic_5_x_5))
          .map(__ -> toggleCheckedStateForView(imageView3x3, R.drawable.ic_3_x_3_active, R.drawable.ic_3_x_3))
          .doOnNext(b -> checkStateForView(playButton, b))
          .startWith(false);

    // Same chain as toggle3x3, for the 4x4 icon, clearing the 3x3 and 5x5 icons.
    final Observable<Boolean> toggle4x4 =
        RxView.clicks(imageView4x4)
        .debounce(120 , TimeUnit.MILLISECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(__ -> tableType = 4)
        .doOnNext(__ -> uncheckStateForView(imageView3x3, R.drawable.ic_3_x_3))
        .doOnNext(__ -> uncheckStateForView(imageView5x5, R.drawable.ic_5_x_5))
        .map(__ -> toggleCheckedStateForView(imageView4x4, R.drawable.ic_4_x_4_active, R.drawable.ic_4_x_4))
        .doOnNext(b -> checkStateForView(playButton, b))
        .startWith(false);

    // Same chain as toggle3x3, for the 5x5 icon, clearing the 3x3 and 4x4 icons.
    final Observable<Boolean> toggle5x5 =
        RxView.clicks(imageView5x5)
        .debounce(120 , TimeUnit.MILLISECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(__ -> tableType = 5)
        .doOnNext(__ -> uncheckStateForView(imageView3x3, R.drawable.ic_3_x_3))
        .doOnNext(__ -> uncheckStateForView(imageView4x4, R.drawable.ic_4_x_4))
        .map(__ -> toggleCheckedStateForView(imageView5x5, R.drawable.ic_5_x_5_active, R.drawable.ic_5_x_5))
        .doOnNext(b -> checkStateForView(playButton, b))
        .startWith(false);

    final View closeBtn = view.findViewById(R.id.close_btn);
    final View playButtonView = view.findViewById(R.id.play_button);

    disposables.add(
        Observable.merge(
            RxView.clicks(closeBtn).doOnNext(__ -> onCloseButtonClicked()),
            RxView.clicks(playButtonView)
                .withLatestFrom(
                    Observable
                        .combineLatest(
                            toggle3x3,
                            toggle4x4,
                            toggle5x5,
                            (toggle3, toggle4, toggle5) -> checkedViewState.get(imageView3x3.getId())
                                || checkedViewState.get(imageView4x4.getId())
                                || checkedViewState.get(imageView5x5.getId()))
                        .doOnNext(playButtonView::setEnabled),
                    (c, b) -> b)
                .doOnNext(b -> onPlayButtonClick()))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {}, RxLogger.throwable())
    );
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // clear() disposes the current subscriptions but leaves the container usable, so a recreated
    // view can add new ones.
    if (disposables != null && !disposables.isDisposed()) {
      disposables.clear();
    }
  }

  /**
   * Flips the selection flag for the given view, swaps its drawable to match and returns the new
   * state. Example: when the flag is false, the view shows the active drawable, true is stored and
   * true is returned.
   */
  private boolean toggleCheckedStateForView(
      final AppCompatImageView view,
      final int drawableIdOnActive,
      final int drawableId) {
    if (!checkedViewState.get(view.getId())) {
      view.setImageResource(drawableIdOnActive);
    } else {
      view.setImageResource(drawableId);
    }
    final boolean b = checkedViewState.get(view.getId());
    checkedViewState.put(view.getId(), !b);
    return !b;
  }

  /**
   * Forces the view to unselected with its inactive drawable, whatever state it had before.
   */
  private void uncheckStateForView(final AppCompatImageView view, final int drawableId) {
    view.setImageResource(drawableId);
    checkedViewState.put(view.getId(), false);
  }

  /**
   * When mode is true, enables the play icon and shows its active drawable; otherwise disables it
   * and shows the inactive one.
   */
  private void checkStateForView(final AppCompatImageView view, final boolean mode) {
    view.setEnabled(mode);
    view.setImageResource( mode ? R.drawable.play_active : R.drawable.ic_play_non_active);
  }


  private void onPlayButtonClick() {
    // Passes two false flags and the last tapped size to the host, then closes the dialog.
    callback.onConstructedAndPlayClicked(new Construct(
            false,
            false,
            tableType
            )
    );
    dismiss();
  }

  private void onCloseButtonClicked() {
    callback.onCloseClicked();
  }

  @Override public void onDetach() {
    super.onDetach();
    // Cleared so the detached fragment no longer holds a reference to the host.
    this.callback = null;
  }

  /**
   * The host activity implements this to receive close taps and the chosen board construct.
   */
  interface Callback {
    void onCloseClicked();
    void onConstructedAndPlayClicked(Construct construct);
  }

}
