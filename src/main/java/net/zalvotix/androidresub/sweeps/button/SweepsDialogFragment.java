/*
 * Shows a full-screen, dimmed dialog with a start image taken from the initialization graphics.
 * The close button runs the onDismiss runnable and then dismisses. A tap anywhere on the root view
 * tells the callback to start the sweep game. The callback comes from a host context that
 * implements Callback, or from setCallback, and is cleared in onDetach. When no graphic has the id
 * "popup_slot_start", the dialog dismisses itself and calls the callback at once, so the game
 * starts without the popup.
 */
package net.zalvotix.androidresub.sweeps.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.initialize.Graphic;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

public class SweepsDialogFragment extends DialogFragment {
    public final static String TAG = "SweepsDialogFragment";
    private @Nullable Callback callback;
    private @Nullable Runnable onDismissListener;

    /**
     * The flag is kept in the arguments Bundle under "iw", which the framework restores when it
     * re-creates the fragment.
     */
    public static SweepsDialogFragment newInstance(final boolean isIWGame) {
        final Bundle data = new Bundle();
        data.putBoolean("iw", isIWGame);
        final SweepsDialogFragment fragment = new SweepsDialogFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements Callback replaces any callback set earlier. Otherwise the failed
        // cast is ignored and an earlier setCallback value stays.
        try {
            callback = (Callback) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sweeps_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the click animation ends. By then the fragment may be paused, so it dismisses
        // only while resumed. The runnable still runs either way.
        view.findViewById(R.id.close).setOnClickListener(v -> StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onDismissListener != null) {
                    onDismissListener.run();
                }
                if (isResumed()) {
                    dismiss();
                }
            }
        }));
        // A tap anywhere on the dialog's root view, outside the close button's own handler, starts
        // the game once its animation finishes.
        view.setOnClickListener(v -> StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onStartSweepGameClicked();
                }
            }
        }));

        // A null Initialize or null graphics list gives an empty stream. The value of the first
        // matching graphic is turned into an image URL and loaded with Glide.
        Stream.ofNullable(Initialize.get())
                .map(Initialize::getData)
                .map(InitializationData::getGraphics)
                .flatMap(Stream::ofNullable)
                .filter(graphic -> "popup_slot_start".equals(graphic.getGraphicId()))
                .map(Graphic::getGraphicValue)
                .findFirst()
                .map(Client::getImageURL)
                .ifPresentOrElse(imageUrl -> {
                    final ImageView imageHolder = view.findViewById(R.id.image_holder);
                    Glide.with(getContext()).load(imageUrl).into(imageHolder);
                }, () -> {
                    // Dismissing after the state is saved would commit a fragment transaction too
                    // late, so that case is skipped.
                    if (!isStateSaved()) {
                        dismiss();
                    }
                    if (callback != null) {
                        callback.onStartSweepGameClicked();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart because the dialog and its window exist by then.
        applyDim();
    }

    /**
     * The runnable runs only on the close-button path, before dismiss.
     */
    public void onDismiss(final Runnable runnable) {this.onDismissListener = runnable;}

    private void applyDim() {
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Darkens what lies behind the dialog to 85 % dim. FLAG_DIM_BEHIND must be set for
        // dimAmount to apply.
        layoutParams.dimAmount = 0.85f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onStartSweepGameClicked();
    }
}
