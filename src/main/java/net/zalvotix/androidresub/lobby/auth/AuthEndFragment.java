/*
 * Shows the closing full-screen, untitled dialog of the auth flow. It displays an optional message
 * resource and reports its single button to the host through the nested Callback. Like the start
 * dialogs, it logs out of Facebook on creation when the user is a guest or an access token is
 * active. The message id travels in the fragment arguments, so it survives fragment recreation.
 * The host is bound in onAttach and released in onDetach.
 */
package net.zalvotix.androidresub.lobby.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;

public class AuthEndFragment extends DialogFragment {

    public static final String TAG = "AuthBeginFragment";
    private Callback callback;
    private static final String MESSAGE_RES_ID = "message_res_id";

    public static AuthEndFragment newInstance() {
        return new AuthEndFragment();
    }

    /**
     * Stores the string resource id in the arguments. newInstance sets no arguments, so the
     * layout's own message text stays.
     */
    public static AuthEndFragment newInstanceWithMessageId(final int messageId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_RES_ID, messageId);
        final AuthEndFragment authEndFragment = new AuthEndFragment();
        authEndFragment.setArguments(bundle);
        return authEndFragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A host that doesn't implement Callback is tolerated: the exception is printed and
        // callback stays null, so the button does nothing.
        try {
            callback = (AuthEndFragment.Callback) context;
        } catch (final Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);

        if (InitializeUtil.isUserGuest() || AccessToken.isCurrentAccessTokenActive()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_instantwin_end, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        view.setOnTouchListener((v, event) -> false);

        final TextView messageView = view.findViewById(R.id.message);

        // -1 marks a missing id. Any other value is used as a string resource for the message
        // view, so it must be a valid string id.
        if (getArguments() != null && getArguments().getInt(MESSAGE_RES_ID, -1) != -1) {
            messageView.setText(getArguments().getInt(MESSAGE_RES_ID));
        }

        view.findViewById(R.id.fragment_auth_instantwin_great_button).setOnClickListener(v -> {
            if (callback != null) {
                callback.onGreatClicked();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so clicks after detach are ignored and the activity isn't held.
        callback = null;
    }

    /**
     * Implemented by the host activity to receive clicks on the great button.
     */
    public static interface Callback {
        void onGreatClicked();
    }
}
