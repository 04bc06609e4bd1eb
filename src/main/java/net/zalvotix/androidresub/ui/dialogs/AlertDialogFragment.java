/*
 * Shows a one-button full-screen alert whose title, message and button text are string resource
 * ids carried in the fragment arguments. Every newInstance overload funnels into the four-argument
 * one, which packs the ids and the outside-tap flag into a Bundle; onViewCreated reads them back
 * to fill the inflated layout. A listener is picked up from the host context or the parent
 * fragment at attach time and dropped at detach. A button tap notifies it, dismisses, then reports
 * RESULT_OK to any target fragment.
 */
package net.zalvotix.androidresub.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;

public class AlertDialogFragment extends DialogFragment
{
    public interface Listener
    {
        void onClick();
        void onDismiss();
    }

    private static final String BUTTON_TEXT_TAG = "BUTTON_TEXT";
    private static final String TITLE_TAG = "TITLE";
    private static final String MESSAGE_TAG = "MESSAGE";
    /**
     * Sentinel meaning "no title": when the stored title id equals -1, onViewCreated hides the
     * title view instead of setting text.
     */
    private static final int EMPTY = -1;
    private static final String CANCEL_ON_TOUCH_OUTSIDE_PARAM = "CANCEL_ON_TOUCH_OUTSIDE";

    private int titleRes;
    private int messageRes;
    private int buttonRes;

    private Listener listener;


    public static AlertDialogFragment newInstance(int title, int message, int buttonText)
    {
        // Tapping outside the content is not wired to dismiss for this overload.
        return newInstance(title, message, buttonText, false);
    }

    public static AlertDialogFragment newInstance(int title, int message)
    {
        // Uses R.string.ok_caps as button text, while the message-only overload below uses
        // R.string.ok.
        return newInstance(title, message, R.string.ok_caps);
    }

    public static AlertDialogFragment newInstance(int message)
    {
        // Passes EMPTY as the title, so newInstance(msg) stores -1 and the title view ends up
        // GONE.
        return newInstance(EMPTY, message, R.string.ok);
    }

    public static AlertDialogFragment newInstance(int titleRes, int messageRes, int buttonRes, boolean cancelOnTouchOutside)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_TAG, titleRes);
        bundle.putInt(MESSAGE_TAG, messageRes);
        bundle.putInt(BUTTON_TEXT_TAG, buttonRes);
        bundle.putBoolean(CANCEL_ON_TOUCH_OUTSIDE_PARAM, cancelOnTouchOutside);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host context wins over the parent fragment; if neither implements Listener, the
        // field stays null and every callback is skipped.
        if (context instanceof Listener)
        {
            this.listener = (Listener) context;
        }
        else if(this.getParentFragment() instanceof Listener)
        {
            this.listener = (Listener) this.getParentFragment();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing here keeps click handlers from calling into a host that is no longer attached.
        this.listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.alert_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState)
    {
        Bundle params = getArguments();
        // Only when the flag is true does the clickableArea get a handler; it calls onDismiss
        // before dismiss(), unlike the button path, which calls onClick.
        if (params.getBoolean(CANCEL_ON_TOUCH_OUTSIDE_PARAM))
        {
            root.findViewById(R.id.clickableArea).setOnClickListener((v) ->
            {
                if(listener != null)
                {
                    listener.onDismiss();
                }
                dismiss();
            });
        }

        titleRes = params.getInt(TITLE_TAG);
        boolean hasTitle = titleRes != EMPTY;

        AppCompatTextView title = root.findViewById(R.id.title);
        title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if(hasTitle)
        {
            title.setText(titleRes);
        }

        messageRes = params.getInt(MESSAGE_TAG);
        AppCompatTextView message = root.findViewById(R.id.message);
        message.setText(messageRes);

        buttonRes = params.getInt(BUTTON_TEXT_TAG);
        Button btn = root.findViewById(R.id.ok);
        btn.setText(buttonRes);
        btn.setOnClickListener(v ->
        {
            if(listener != null)
            {
                listener.onClick();
            }
            // The target fragment is read before dismiss() and used after it, so the result is
            // delivered once the dialog has been asked to close.
            Fragment targetFragment = getTargetFragment();
            dismiss();
            if (targetFragment != null)
            {
                // The request code is whatever was given to setTargetFragment; no result Intent is
                // sent.
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });
    }
}
