/*
 * Full-screen, dimmed dialog that shows the mega-bonus screen through a MegaBonusViewAdapter and
 * sends clicks to the host, which must implement Callback. The layout is bound in onViewCreated
 * from the data held by Initialize. While the dialog is resumed, it fetches the user with backoff
 * retries and rebinds the views on success. Any failure dismisses the dialog. The subscription
 * lives from onResume to onPause, and the adapter lives from onViewCreated to onDestroyView.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.util.Wrap;

public class MegaBonusDialogFragment extends DialogFragment {
    public final static String TAG = "MegaBonusDialogFragment";

    private MegaBonusViewAdapter megaBonusViewAdapter;
    private Callback callback;
    private Disposable disposable;

    public static MegaBonusDialogFragment newInstance() {
        return new MegaBonusDialogFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement Callback.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mega_bonus_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        megaBonusViewAdapter = new MegaBonusViewAdapter();

        try {
            // The close handler calls the host first and then dismisses the dialog. If binding
            // throws, the dialog logs the error and closes instead of showing a half-built screen.
            megaBonusViewAdapter.bind(view, callback,
                    Initialize.get().getData(), (v) -> {
                        callback.onMegaBonusDialogCloseClicked();

                        dismiss();
                    });
        } catch (Exception e) {
            Log.e(TAG, "Something wrong on binding", e);
            dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Done here rather than in onCreate, because the dialog's window is only there to change
        // once the dialog is started.
        applyDim();

    }

    @Override
    public void onResume() {
        super.onResume();
        // This guard stops a second subscription from starting while one is already running.
        // onPause resets the field, so each resume starts again with a fresh retry count.
        if (disposable == null) {
            // If the async inflate flag is false, filter completes empty and neither handler runs.
            // Single.just holds the same AtomicBoolean, so each retry checks the flag again. The
            // zip with range(1,4) numbers the failures. Failures 1, 2 and 3 wait 5, 25 and 125
            // seconds before the next try. The fourth failure becomes an error, which dismisses
            // the dialog. That makes four attempts at most, with up to 155 seconds of waiting.
            disposable =
                    Single.just(megaBonusViewAdapter.inflateAsyncCompleted())
                            .filter(AtomicBoolean::get)
                            .flatMap(ab -> MegaBonusModule.provideApiService().getUser())
                            .retryWhen(flowable -> flowable
                                    .zipWith(Flowable.range(1, 4), (e, integer) -> integer <= 3
                                            ? Flowable.timer((long) Math.pow(5, integer), TimeUnit.SECONDS)
                                            : Flowable.<Long>error(e))
                                    .flatMap(timer -> timer))
                            .compose(Wrap.updateUserInfoTransformer())
                            .map(UserRo::getUser)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    user -> {
                                        // The user emitted here is not used. The adapter rebinds
                                        // on its own.
                                        megaBonusViewAdapter.bindViews();
                                    },
                                    e -> dismiss()
                            );
        }
    }

    /**
     * Binds the views again from the user held now, as after a speed-up.
     */
    public void bindViews() {
        if (megaBonusViewAdapter != null) {
            megaBonusViewAdapter.bindViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing stops any request in flight or backoff timer, so nothing calls dismiss or
        // bindViews while the dialog is paused.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void applyDim() {
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // 0.85 darkens the screen behind the dialog strongly. The dim only shows because
        // FLAG_DIM_BEHIND is set on the next line.
        params.dimAmount = 0.85f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter lets bindViews skip the call after the view is gone. The adapter is
        // cleared before super.onDestroyView, while its views still exist.
        callback = null;
        megaBonusViewAdapter.clearViews();
        megaBonusViewAdapter = null;

        super.onDestroyView();
    }

    public interface Callback {

        void onRewardClicked();

        void onFreeSpinsClicked();

        void onScratchCardClicked();

        void onMegaWheelClicked();

        void onFreeSpinsRewardedVideoClicked();

        void onScratchCardRewardedVideoClicked();

        void onMegaWheelRewardedVideoClicked();

        void onShowSpecialOffer();

        void onShowSurveyClicked();

        void onMegaBonusDialogCloseClicked();
    }
}
