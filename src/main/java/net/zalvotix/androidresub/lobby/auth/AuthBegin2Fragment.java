/*
 * Shows a full-screen, untitled dialog that begins sign-in and forwards its connect and dismiss
 * buttons to the host activity through AuthCallback. On creation it logs out of Facebook when the
 * user is a guest or a Facebook access token is active, which clears any earlier Facebook session.
 * The host is bound in onAttach and released in onDetach, so clicks only reach it while the
 * fragment is attached.
 */
package net.zalvotix.androidresub.lobby.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;

public class AuthBegin2Fragment extends DialogFragment {

    public static final String TAG = "AuthBegin2Fragment";
    private AuthCallback callback;

    public static AuthBegin2Fragment newInstance() {
        return new AuthBegin2Fragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host context must implement AuthCallback, or this cast throws ClassCastException.
        callback = (AuthCallback) context;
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_2_instantwin, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The listener returns false, so it never consumes touches on the root view.
        view.setOnTouchListener((v, event) -> false);
        view.findViewById(R.id.fragment_auth_instantwin_connect_button).setOnClickListener(v -> {
            // callback is null after onDetach, so clicks that arrive then are ignored.
            if (callback != null) {
                callback.onConnectNowClicked();
            }
        });
        view.findViewById(R.id.fragment_auth_instantwin_dismiss).setOnClickListener(v -> {
            if (callback != null) {
                callback.onDismissClicked();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        callback = null;
    }
}
