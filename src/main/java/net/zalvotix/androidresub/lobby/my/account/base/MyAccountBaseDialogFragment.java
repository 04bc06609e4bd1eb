/*
 * Hosts the account screens as child fragments inside one full-screen dialog, swapping the
 * profile, mobile sign-in and password-reset screens in a single container. The boolean arguments
 * set by either newInstance decide the first screen and how closing behaves, and several handlers
 * read them again later. Child screens call back through the three implemented interfaces. Most of
 * these calls either switch the container's content or are forwarded to the Callback host. The
 * close button and the back key both pop the child back stack when it has entries.
 */
package net.zalvotix.androidresub.lobby.my.account.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.lobby.my.account.MyAccountDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.ResetPasswordFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.AccountPasswordInputFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ConnectWithMobileFragment;
import net.zalvotix.androidresub.model.common.User;

public class MyAccountBaseDialogFragment extends DialogFragment
                                         implements MyAccountDialogFragment.Listener,
                                                    ConnectWithMobileFragment.Listener,
                                                    AccountPasswordInputFragment.Callback {

    /**
     * Implemented by the host context. The methods below call into it only while it is attached.
     */
    public interface Callback {
        void close();
        void setUser(User user);
        void authWithFacebook(boolean withExtraParams, final boolean withSubsParams);
        void onMobileAuthComplete();
        void onMobileAuthSubsComplete();
        void updateUser();
    }

    private Callback listener;

    private static final String SHOW_MOBILE_CONNECT_PARAM = "SHOW_MOBILE_CONNECT";

    /**
     * Used when the dialog should open on a flow. Because the render-profile flag is stored as
     * false, the profile screen is not added when the view is created.
     */
    public static MyAccountBaseDialogFragment newInstance(boolean showMobileConnect, boolean extraParams, final boolean withSubsParams) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_MOBILE_CONNECT_PARAM, showMobileConnect);
        args.putBoolean("extra_param", extraParams);
        args.putBoolean("extra_subs_param", withSubsParams);
        args.putBoolean("extra_render_profile_param", false);
        MyAccountBaseDialogFragment fragment = new MyAccountBaseDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens on the profile screen, with the mobile-connect, extra and subs flags all false.
     */
    public static MyAccountBaseDialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_MOBILE_CONNECT_PARAM, false);
        args.putBoolean("extra_param", false);
        args.putBoolean("extra_subs_param", false);
        args.putBoolean("extra_render_profile_param", true);
        MyAccountBaseDialogFragment fragment = new MyAccountBaseDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement Callback, the ClassCastException is only printed
            // and listener stays null. That is why every use of listener below is null-checked.
            this.listener = (Callback) context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_my_account_base, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The touch listener returns false, so touches on the container are not consumed and still
        // reach its normal handling.
        view.findViewById(R.id.myAccountBaseContentContainer).setOnTouchListener((v, event) -> false);
        view.findViewById(R.id.myAccountBaseCloseButton).setOnClickListener(this::dismissScreen);

        Bundle args = getArguments();
        if (args != null) {
            boolean withExtraParam = args.getBoolean("extra_render_profile_param");
            if (withExtraParam) {
                // initIfNecessary adds the profile only when the container is empty. When the
                // system recreates the dialog and restores the child fragment, no second copy is
                // stacked on top of it.
                initIfNecessary();
            }

            boolean showMobileConnect = args.getBoolean(SHOW_MOBILE_CONNECT_PARAM);
            if (showMobileConnect) {
                // The stored extra and subs flags are passed on to the mobile screen, each
                // defaulting to false when absent.
                openConnectWithMobile("", args.getBoolean("extra_param", false),
                        args.getBoolean("extra_subs_param", false));
            }
        }
    }

    private void initIfNecessary() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.myAccountBaseContentContainer);
        if (fragment == null) {
            MyAccountDialogFragment myAccountDialogFragment = MyAccountDialogFragment.newInstance();
            // commitAllowingStateLoss lets the transaction run even after state has been saved;
            // such a change is then not part of that saved state.
            fragmentManager.beginTransaction().add(R.id.myAccountBaseContentContainer,
                    myAccountDialogFragment).commitAllowingStateLoss();
        }
    }

    private void openConnectWithMobile(String userName, final boolean withParams, final boolean withSubsParams) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.myAccountBaseContentContainer);
        // Skipped when the mobile screen is already showing, so repeated requests do not rebuild
        // it. It is not added to the back stack, so back does not return to the screen it
        // replaced.
        if (!(fragment instanceof ConnectWithMobileFragment)) {
            ConnectWithMobileFragment loginFragment =
                    ConnectWithMobileFragment.newInstance(userName, withParams, withSubsParams);
            fragmentManager.beginTransaction()
                    .replace(R.id.myAccountBaseContentContainer, loginFragment).commitAllowingStateLoss();

        }
    }

    private void dismissScreen(View clickedView) {
        Bundle args = getArguments();
        boolean withExtraParams = args != null && getArguments()
                .getBoolean("extra_param", false);
        // With either extra flag set the dialog is dismissed, and the method still goes on to the
        // back-stack check or the close call below.
        if (withExtraParams) {
            dismissAllowingStateLoss();
        }
        boolean withSubsParams = args != null && getArguments()
                .getBoolean("extra_subs_param", false);
        if (withSubsParams) {
            dismissAllowingStateLoss();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // Popping is skipped once state is saved, because popBackStack would throw then. In that
        // case, or with an empty stack, the host is asked to close instead. With one reset screen
        // on the stack, the first tap returns to the previous screen and the second calls close.
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack();
        } else if (listener != null) {
            listener.close();
        }
    }

    /**
     * Dialog whose back key follows the child back stack. With entries it pops one, or does
     * nothing while state is saved rather than dismissing. With no entries it falls back to the
     * default behaviour, which cancels the dialog if it is cancelable.
     */
    private final class BackPressDialog extends Dialog {

        BackPressDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                if (!fragmentManager.isStateSaved()) {
                    fragmentManager.popBackStack();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getTheme returns the style set in onCreate, so this custom dialog keeps the full-screen,
        // untitled look.
        return new BackPressDialog(requireContext(), getTheme());
    }


    @Override
    public void openPasswordReset(String countryCode, String areaCode,
                                  String phoneNumber, String token) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.myAccountBaseContentContainer);
        // Unlike the mobile screen, this one is added to the back stack, so back or the close
        // button returns to the screen that was showing before. Both extra flags are taken from
        // the arguments, each false when the arguments are missing.
        if (!(fragment instanceof ResetPasswordFragment)) {
            ResetPasswordFragment loginFragment =
                    ResetPasswordFragment.newInstance(countryCode, areaCode,
                            phoneNumber, token, getArguments() != null && getArguments()
                            .getBoolean("extra_param", false),
                            getArguments() != null && getArguments()
                            .getBoolean("extra_subs_param", false));
            fragmentManager.beginTransaction()
                    .replace(R.id.myAccountBaseContentContainer, loginFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void authWithMobile(String userName, final boolean withParams, final boolean withSubsParams) {
        openConnectWithMobile(userName, withParams, withSubsParams);
    }

    /**
     * This and the other forwarding calls do nothing when no Callback is attached.
     */
    @Override
    public void setUser(User user) {
        if (listener != null) {
            listener.setUser(user);
        }
    }

    @Override
    public void authWithFacebook(final boolean withExtraParams, final boolean withSubsParams) {
        if (listener != null) {
            listener.authWithFacebook(withExtraParams, withSubsParams);
        }
    }

    @Override
    public void openMyProfile(boolean fromMobileAuth) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // popBackStack is asynchronous, so this loop queues one pop per entry counted at the
        // start. With two entries, two pops are queued and both run before the replace below,
        // leaving the root screen beneath the new one. While state is saved, no pop is queued.
        for (int i = fragmentManager.getBackStackEntryCount(); i > 0; i--) {
            if (!fragmentManager.isStateSaved()) {
                fragmentManager.popBackStack();
            }
        }
        // Coming from mobile sign-in, the profile opens on the back stack; otherwise the host is
        // told that sign-in is complete.
        if (fromMobileAuth) {
            MyAccountDialogFragment loginFragment =
                    MyAccountDialogFragment.newInstance(true);
            fragmentManager.beginTransaction()
                    .replace(R.id.myAccountBaseContentContainer, loginFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else if (listener != null) {
            listener.onMobileAuthComplete();
        }
    }

    @Override
    public void onMobileAuthCompleteWithParams() {
        if (getArguments() != null &&
                getArguments().getBoolean("extra_subs_param", false)) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. Code that reads OPEN_SUBS_POPUP after the host is notified therefore
            // sees it set.
            ZalvoTixApplication
                    .APP
                    .getAppPreferences()
                    .edit()
                    .putBoolean("OPEN_SUBS_POPUP", true)
                    .apply();
            if (listener != null) {
                listener.onMobileAuthSubsComplete();
            }
        } else {
            // Without the subs flag, or without arguments, this takes the same path as a plain
            // sign-in completion.
            if (listener != null) {
                listener.onMobileAuthComplete();
            }
        }

    }

    @Override
    public void updateUser() {
        if (listener != null) {
            listener.updateUser();
        }
    }
}
