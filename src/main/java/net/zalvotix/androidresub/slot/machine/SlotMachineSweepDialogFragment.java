/*
 * A full-screen dialog without a title that offers two sweep entry actions and a close button. It
 * reports the chosen action to its host through Callback and can dismiss itself after a lifespan
 * passed in its arguments.
 */
package net.zalvotix.androidresub.slot.machine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class SlotMachineSweepDialogFragment extends DialogFragment {
    public static final String TAG = "SlotMachineSweepDialogFragment";
    private Callback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The lifespan is in milliseconds because it is used as a postDelayed delay; a value of -1
     * disables auto-dismiss, since onViewCreated treats -1 as absent.
     */
    public static SlotMachineSweepDialogFragment newInstance(long lifeSpan) {
        Bundle bundle = new Bundle();
        bundle.putLong("lifespan", lifeSpan);
        SlotMachineSweepDialogFragment fragment = new SlotMachineSweepDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Callback, otherwise this cast throws ClassCastException
        // when the dialog attaches.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slotmachine_popup, container, false
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            long l;
            l = arguments.getLong("lifespan", -1L);
            if (l != -1L) {
                // Auto-dismiss is skipped once state is saved, because dismissing then would
                // commit a fragment transaction after onSaveInstanceState and throw.
                handler.postDelayed(() -> {
                    if (isStateSaved()) {
                        return;
                    }
                    dismiss();
                }, l
                );

            }

        }
        view.findViewById(R.id.sweep_center)
                .setOnClickListener(view1 -> {
                    // The host is told first, then the dialog closes.
                    callback.onEnterSweepCenterClicked();
                    dismiss();
                });
        view.findViewById(R.id.enter_all_sweeps)
                .setOnClickListener(view1 -> {
                    callback.onEnterAllSweepsClicked();
                    dismiss();
                });
        view.findViewById(R.id.close)
                .setOnClickListener(view1 -> dismiss());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending auto-dismiss so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the detached dialog from holding it.
        callback = null;
    }

    public interface Callback {
        void onEnterSweepCenterClicked();

        void onEnterAllSweepsClicked();
    }
}
