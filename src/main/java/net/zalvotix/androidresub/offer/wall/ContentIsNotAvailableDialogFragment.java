/*
 * Shows a full-screen, title-less dialog with a fixed layout, and closes it when the user taps
 * either the clickable area or the OK button. The host activity must implement
 * ContentIsNotAvailableListener, because onAttach casts the context to that type. The fragment
 * keeps the host reference only between attach and detach.
 */
package net.zalvotix.androidresub.offer.wall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class ContentIsNotAvailableDialogFragment extends DialogFragment {

    public static ContentIsNotAvailableDialogFragment newInstance() {
        return new ContentIsNotAvailableDialogFragment();
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment has no host.
     */
    private ContentIsNotAvailableListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement the listener interface,
        // so attaching fails for such hosts.
        listener = (ContentIsNotAvailableListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar, and the FullScreenDialogFragment theme
        // supplies the window style.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework adds the returned view to its window
        // itself.
        return inflater.inflate(R.layout.content_is_not_available_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        // Both tap targets only dismiss the dialog and do nothing else.
        View clickableArea = view.findViewById(R.id.clickableArea);
        clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Callback the host activity has to implement, or the cast in onAttach fails.
     */
    public interface ContentIsNotAvailableListener {

        void onContentIsNotAvailableOkClick();
    }
}
