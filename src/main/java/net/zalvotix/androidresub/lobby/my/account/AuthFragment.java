/*
 * Shows a full-screen sign-in dialog with Facebook and mobile options and reports the user's
 * choice to a Callback. Before the view exists, it signs out of any Facebook SDK session when the
 * user is a guest or holds an active token. The factory methods store boolean flags in the
 * arguments. onViewCreated reads those flags once and passes both, unchanged, to whichever
 * Callback method is tapped. The Callback is resolved in onAttach and cleared in onDetach, so
 * clicks reach the host only while the fragment is attached.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;

public class AuthFragment extends DialogFragment {

    ////////////////////////////// STATIC//////////////////////////////

    public static final String TAG = "AuthFragment";

    /**
     * Read back in onViewCreated as renderProfile and passed to the Callback as its first
     * argument, isExtra.
     */
    public static final String EXTRA_PARAM = "extra_param";

    public static final String EXTRA_SUBS_PARAM = "extra_subs_param";

    public static final String EXTRA_RENDER_PROFILE_PARAM = "extra_render_profile_param";

    ////////////////////////////// INSTANCE//////////////////////////////

    public AuthFragment() {
    }

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    /**
     * Sets only EXTRA_PARAM, so the subscribe flag reads as false: the callbacks receive (true,
     * false).
     */
    public static AuthFragment newInstanceWithParams() {
        AuthFragment fragment = new AuthFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PARAM, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mirror of newInstanceWithParams: the callbacks receive (false, true).
     */
    public static AuthFragment newInstanceWithSubscribeParams() {
        AuthFragment fragment = new AuthFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SUBS_PARAM, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both methods receive the same pair of flags taken from the arguments, so the host can tell
     * which entry point opened the dialog.
     */
    public interface Callback {
        void onConnectWithFacebook(final boolean isExtra, final boolean isSubscribe);

        void onConnectWithMobile(final boolean isExtra, final boolean isSubscribe);
    }

    private Callback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements Callback wins over the host context. If neither
        // implements it, the cast throws ClassCastException, which is caught and printed, and
        // callback stays null, so the two connect buttons then do nothing.
        try {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof Callback) {
                callback = (Callback) parentFragment;
            } else {
                callback = (Callback) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops clicks from reaching a host the fragment no longer belongs
        // to; both click handlers check for null.
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        // Ends the Facebook SDK session whenever the user is a guest or a Facebook access token is
        // currently active.
        if (InitializeUtil.isUserGuest() || AccessToken.isCurrentAccessTokenActive()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        InstrumentedUtil.trackAnalytics("Log In or Sign Up_View");
        view.setOnTouchListener((v, event) -> false);


        // With no arguments, as from newInstance(), both flags are false.
        // newInstanceWithSubscribeParams() gives renderProfile false and isSubscribe true.
        final boolean renderProfile = getArguments() != null && getArguments().getBoolean(EXTRA_PARAM, false);
        final boolean isSubscribe = getArguments() != null && getArguments().getBoolean(EXTRA_SUBS_PARAM, false);

        view.findViewById(R.id.connectWithFacebook).setOnClickListener(clickedView -> {
            // Both connect buttons log the same analytics event, so the event alone does not tell
            // which method was picked.
            InstrumentedUtil.trackAnalytics("Log In or Sign Up Registration");
            if (callback != null) {
                callback.onConnectWithFacebook(renderProfile, isSubscribe);
            }
        });

        // Closing dismisses the dialog without notifying the Callback.
        view.findViewById(R.id.closeButton).setOnClickListener(clickedView -> dismiss());

        view.findViewById(R.id.connectWithMobile).setOnClickListener(clickedView -> {
            InstrumentedUtil.trackAnalytics("Log In or Sign Up Registration");
            if (callback != null) {
                callback.onConnectWithMobile(renderProfile, isSubscribe);
            }
        });
    }
}
