/*
 * Shows the player's account screen: sign-in state, email and profile cards, avatar, name,
 * notification and PayPal boards, each drawn from asset images loaded with Glide. Taps on the
 * views go to a MyAccountPresenter built in onViewCreated; the presenter calls back through the
 * MyAccountContract.View methods, which mostly show or dismiss child dialogs kept in the child
 * fragment manager under fixed tags. The child dialogs report back through the Listener interfaces
 * this class implements, and those methods pass each event straight on to the presenter. Sign-in
 * requests go up to a Listener taken from the parent fragment or the host context. The presenter
 * is attached in onResume and detached in onPause, so view callbacks are tied to the resumed
 * period.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.zalvotix.androidresub.AssetUtil;
import net.zalvotix.androidresub.IResponseWithPhone;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.RoundedCornersTransformation;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.my.account.avatars.AvatarsDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.CheckRecentMobileAccountRequestTask;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.tasks.LogOutTask;

/**
 * Hosts the account screen and acts as the presenter's view, the sink for every child dialog's
 * callbacks and the bridge to the outer Listener that performs the actual sign-in.
 */
public class MyAccountDialogFragment extends Fragment
        implements
        MyAccountContract.View,
        EnterEmailDialogFragment.Listener,
        RemoveEmailDialogFragment.Listener,
        LogOutDialogFragment.Listener,
        AvatarsDialogFragment.Listener,
        UpdateNameDialogFragment.Listener,
        AuthFragment.Callback {

    /**
     * Tags under which child fragments are looked up in the child fragment manager; each show
     * method checks its tag first so repeated calls add no second dialog. The progress dialog is
     * stored under MY_ACCOUNT_DIALOG_FRAGMENT_TAG, not a tag of its own.
     */
    public static final String MY_ACCOUNT_DIALOG_FRAGMENT_TAG = "MY_ACCOUNT_DIALOG_FRAGMENT";
    public static final String ENTER_EMAIL_DIALOG_FRAGMENT_TAG = "ENTER_EMAIL_DIALOG_FRAGMENT";
    private static final String EMAIL_SENT_DIALOG_FRAGMENT_TAG = "EMAIL_SENT_DIALOG_FRAGMENT";
    public static final String REMOVE_EMAIL_DIALOG_FRAGMENT_TAG = "REMOVE_EMAIL_DIALOG_FRAGMENT";
    public static final String LOG_OUT_DIALOG_FRAGMENT_TAG = "LOG_OUT_DIALOG_FRAGMENT";
    public static final String UPDATE_NAME_DIALOG_FRAGMENT_TAG = "UPDATE_NAME_DIALOG_FRAGMENT";
    private static final String SHOW_AUTH_TAG = "SHOW_AUTH";
    public static final String AVATARS_TAG = "AVATARS";
    public static final String AUTH_FRAGMENT_TAG = "AUTH_FRAGMENT";


    /**
     * Outer receiver for sign-in and user updates; set in onAttach and cleared in onDetach, and it
     * stays null when neither the parent fragment nor the context implements Listener.
     */
    private Listener listener;
    /**
     * Colour string handed to RoundedCornersTransformation when the avatar image is drawn, both on
     * the first profile render and after an avatar is picked.
     */
    static String color = "#1a4e87";

    public interface Listener {

        /**
         * phoneNumber is null when the user picked mobile sign-in from the auth dialog, and is the
         * number found by the recent-account check when one exists; in that case both flags are
         * passed as false.
         */
        void authWithMobile(String phoneNumber, final boolean params, final boolean withSubsParams);

        void authWithFacebook(final boolean params, final boolean withSubsParams);

        void setUser(User user);
    }


    private MyAccountContract.Presenter<MyAccountContract.View> presenter;

    private Button authButton;
    private Button emailButton;
    private Button notificationButton;
    private Button payPalButton;
    private ImageView authView;
    private ImageView emailView;
    private ImageView iconView;
    private ImageView chooseAvatarView;
    private TextView nameTextView;
    private TextView emailTextView;
    /**
     * Copied from the arguments in onViewCreated and used only to decide whether to open the auth
     * dialog once on first display.
     */
    private boolean showAuth;
    /**
     * Created anew for each view and disposed in onPause, so an unfinished check cannot call back
     * into a paused screen.
     */
    private CheckRecentMobileAccountRequestTask checkRecentMobileAccountRequestTask;
    private ImageView emailBoardView;
    private ImageView notificationBoard;
    private AppCompatImageView payPalBoard;

    /**
     * The flag travels in the arguments Bundle, which survives fragment recreation; onViewCreated
     * reads getArguments() without a null check, so instances are meant to come from one of these
     * factories.
     */
    public static MyAccountDialogFragment newInstance(final boolean showAuth) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_AUTH_TAG, showAuth);
        MyAccountDialogFragment fragment = new MyAccountDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static MyAccountDialogFragment newInstance() {
        return newInstance(false);
    }

    /**
     * Looks at the parent fragment first so that a nested screen reports to its parent; the host
     * context is only the fallback when the parent does not implement Listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            Fragment fragment = getParentFragment();
            if (fragment instanceof Listener) {
                listener = (Listener) fragment;
            } else if (context instanceof Listener) {
                listener = (Listener) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.dialog_fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedState) {
        // The presenter, the recent-account task and every click handler are rebuilt here for each
        // new view, so they always point at the current view hierarchy.
        Api api = InstrumentedUtil.getApi(root.getContext());

        checkRecentMobileAccountRequestTask = new CheckRecentMobileAccountRequestTask(InstrumentedUtil.getApi(root.getContext()));
        presenter = new MyAccountPresenter(
                new DataInterfaceImpl(root.getContext()),
                api,
                new LogOutTask(root.getContext())
        );

        Bundle arguments = getArguments();
        showAuth = arguments.getBoolean(SHOW_AUTH_TAG, false);

        authButton = root.findViewById(R.id.auth_button);
        // Every click only tells the presenter; which dialog or screen opens next is decided by
        // the presenter calling back into the View methods below.
        authButton.setOnClickListener(view -> presenter.logIn());

        emailButton = root.findViewById(R.id.email_button);
        // Both the email button and the email text open the profile flow with false; the PayPal
        // button uses the same flow with true.
        emailButton.setOnClickListener(v -> presenter.completeProfile(false));

        authView = root.findViewById(R.id.auth);
        emailView = root.findViewById(R.id.email);
        emailBoardView = root.findViewById(R.id.email_board);
        iconView = root.findViewById(R.id.icon);

        iconView.setOnClickListener(v -> presenter.chooseAvatar());
        chooseAvatarView = root.findViewById(R.id.chooseAvatarIcon);
        chooseAvatarView.setOnClickListener(v -> presenter.chooseAvatar());
        notificationBoard = root.findViewById(R.id.notificationBoard);

        payPalBoard = root.findViewById(R.id.payPalBoard);

        notificationButton = root.findViewById(R.id.notificationButton);
        notificationButton.setOnClickListener(v -> {
            presenter.openNotificationSettings();
        });
        payPalButton = root.findViewById(R.id.payPalButton);
        payPalButton.setOnClickListener(v -> {
            presenter.completeProfile(true);
        });

        nameTextView = root.findViewById(R.id.name);
        emailTextView = root.findViewById(R.id.emailView);
        emailTextView.setOnClickListener(v -> {
            presenter.completeProfile(false);
        });

        nameTextView.setOnClickListener(v -> {
            presenter.updateName();
        });

        Context context = getContext();

        DataInterfaceImpl dataInterface = new DataInterfaceImpl(getContext());
        // The initial PayPal board depends on locally stored state; showPayPalSet and
        // showPayPalNotSet later swap the same board when the presenter reports a change.
        boolean payPalSet = dataInterface.isPayPalSet();


        String fileName = payPalSet ? AssetUtil.getPaypalSaved() : AssetUtil.getPaypalEnter();

        Glide.with(context).load(fileName).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(payPalBoard);

        // The flag is cleared both in the field and in the arguments, so a recreated view, which
        // reads the arguments again, does not pop the auth dialog a second time.
        if (showAuth) {
            showAuth = false;
            getArguments().putBoolean(SHOW_AUTH_TAG, false);
            showAuth();
        }
    }

    @Override
    public void openNotificationSettings() {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        // Falls back to the app notification settings screen when app details can't be resolved
        Intent settingsClass = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (settingsClass.resolveActivity(pm) != null) {
            startActivity(settingsClass);
        } else {
            Intent applicationSpecificNotifications = new Intent();
            applicationSpecificNotifications.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            String packageName = context.getPackageName();
            applicationSpecificNotifications.putExtra("app_package", packageName);
            applicationSpecificNotifications.putExtra("app_uid", context.getApplicationInfo().uid);
            applicationSpecificNotifications.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);

            if (applicationSpecificNotifications.resolveActivity(pm) != null) {
                startActivity(applicationSpecificNotifications);
            }
        }
    }

    @Override
    public void showUpdateName() {
        FragmentManager fragmentManager = getChildFragmentManager();
        UpdateNameDialogFragment fragment = (UpdateNameDialogFragment) fragmentManager.findFragmentByTag(
                UPDATE_NAME_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            // showNow commits at once, so a second call right after this one already finds the
            // dialog by its tag and does nothing.
            UpdateNameDialogFragment.newInstance().showNow(fragmentManager, UPDATE_NAME_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void setName(String fullName) {
        nameTextView.setVisibility(View.VISIBLE);
        String labelText = getString(R.string.name);
        String nameText = labelText + (TextUtils.isEmpty(fullName) ? "" : " " + fullName);
        Spannable spannable = new SpannableString(nameText);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.myAccountTextHeader))
                , 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameTextView.setText(spannable);
    }

    @Override
    public void showPayPalNotSet() {
        String fileName = AssetUtil.getPaypalEnter();
        Glide.with(getContext()).load(fileName).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(payPalBoard);
    }

    /**
     * Same label-plus-value layout as setName but without an empty check; it is only reached from
     * setEmail(AuthState) once the stored email is known to be non-empty and not "NO_EMAIL".
     */
    private void setEmail(String email) {
        emailTextView.setVisibility(View.VISIBLE);
        String labelText = getString(R.string.email);
        String nameText = labelText + " " + email;
        Spannable spannable = new SpannableString(nameText);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.myAccountTextHeader))
                , 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        emailTextView.setText(spannable);
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Progress is hidden before the task is disposed, because a disposed check never reaches
        // the result handler that would otherwise dismiss it.
        setProgressIndicator(false);
        checkRecentMobileAccountRequestTask.dispose();
        presenter.detach();
    }

    @Override
    public void setProgressIndicator(boolean active) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(
                MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
        if (active) {
            if (fragment == null) {
                ProgressDialogFragment.newInstance().show(fragmentManager, MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
            }
        } else {
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void setAuth(AuthState state) {
        switch (state) {
            case FACEBOOK: {
                Glide.with(getContext()).load(AssetUtil.getLoggedInFb())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(authView);
                break;
            }
            case MOBILE: {
                Glide.with(getContext()).load(AssetUtil.getLoggedInMobile())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(authView);
                break;
            }
            default: {
                Glide.with(getContext()).load(AssetUtil.getSignUpLogin())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(authView);
                break;
            }
        }
    }

    @Override
    public void setEmail(AuthState authState) {
        String email = InitializeUtil.getEmail();
        RequestManager requestManager = Glide.with(getContext());
        if (TextUtils.isEmpty(email)) {
            requestManager.load(AssetUtil.getCompletePlayerProfileFirstTime())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(emailView);
            iconView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            emailBoardView.setVisibility(View.GONE);
        } else if ("NO_EMAIL".equalsIgnoreCase(email)) {
            requestManager.load(AssetUtil.getCompletePlayerProfile2Time())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(emailView);
            iconView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
            emailBoardView.setVisibility(View.GONE);
        } else {
            setEmail(email);
            emailBoardView.setVisibility(View.VISIBLE);
            setName(InitializeUtil.getUserName());
            // setBoard may hide the email board again when the auth state is neither FACEBOOK nor
            // MOBILE, overriding the visibility set just above.
            setBoard(authState);
            // load avatar image
            iconView.setVisibility(View.VISIBLE);
            // The icon is made visible even when the user is not authorized, but the avatar image
            // is only loaded for an authorized user.
            if (InitializeUtil.isUserAuthorized()) {
                String imageName = InitializeUtil.getAvatarImageUrl();
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(getContext(), color);
                requestManager.load(imageName).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(transformation).into(iconView);
            }
            String card = AssetUtil.getPlayerProfileCompleted();
            requestManager.load(card).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(emailView);
        }

        // The avatar chooser needs both mobile sign-in and a stored email; in every other case it
        // is hidden and no image is loaded into it.
        boolean mobileAuthorized = InitializeUtil.isUserMobileAuthorized() && InitializeUtil.hasUserEmail();
        chooseAvatarView.setVisibility(mobileAuthorized ? View.VISIBLE : View.GONE);
        if (mobileAuthorized) {
            requestManager.load(AssetUtil.getChooseAvatar()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(chooseAvatarView);
        }

        // The notification board is picked from the live system setting each time this runs, so
        // returning from the settings screen and re-rendering shows the new state.
        boolean notificationEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        String turnOnToRecieveNotifications = notificationEnabled ? AssetUtil.getNotificationsOn() : AssetUtil.getTurnOnNotifications2Time();
        Glide.with(getContext()).load(turnOnToRecieveNotifications).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(notificationBoard);
        int backgroundSubColor = ContextCompat.getColor(getContext(), R.color.background);
        // Without authorization the email, notification and PayPal buttons are disabled and their
        // boards tinted with the background colour to look inactive; authorization clears the
        // tint, so repeated renders do not leave a stale filter.
        boolean userAuthorized = InitializeUtil.isUserAuthorized();
        emailButton.setEnabled(userAuthorized);
        if (userAuthorized) {
            emailView.setColorFilter(null);
        } else {
            emailView.setColorFilter(backgroundSubColor);
        }
        notificationButton.setEnabled(userAuthorized);
        if (userAuthorized) {
            notificationBoard.setColorFilter(null);
        } else {
            notificationBoard.setColorFilter(backgroundSubColor);
        }
        payPalButton.setEnabled(userAuthorized);
        if (userAuthorized) {
            payPalBoard.setColorFilter(null);
        } else {
            payPalBoard.setColorFilter(backgroundSubColor);
        }

    }

    /**
     * Chooses the completion card for the sign-in method; states other than FACEBOOK and MOBILE
     * hide the board.
     */
    private void setBoard(AuthState authState) {
        RequestManager requestManager = Glide.with(getContext());
        switch (authState) {
            case FACEBOOK: {
                String card = AssetUtil.getCompleteProfileFb();
                requestManager.load(card).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(emailBoardView);
                emailBoardView.setVisibility(View.VISIBLE);
                break;
            }
            case MOBILE: {
                String card = AssetUtil.getCompleteProfileMobile();
                requestManager.load(card).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(emailBoardView);
                emailBoardView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                emailBoardView.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void showEnterEmail(boolean payPal) {
        FragmentManager fragmentManager = getChildFragmentManager();
        EnterEmailDialogFragment fragment = (EnterEmailDialogFragment) fragmentManager.findFragmentByTag(
                ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = EnterEmailDialogFragment.newInstance(payPal);
            fragment.setCallback((email, isPayPalSet) -> presenter.sendEmail(email, isPayPalSet));
            fragment.showNow(fragmentManager, ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void showEmailSent(String email) {
        FragmentManager fragmentManager = getChildFragmentManager();
        EmailSentDialogFragment fragment = (EmailSentDialogFragment) fragmentManager.findFragmentByTag(
                EMAIL_SENT_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            EmailSentDialogFragment.newInstance(email).showNow(fragmentManager, EMAIL_SENT_DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * dismiss is only called when the dialog exists, so hiding an email dialog that was never
     * shown is harmless; the other hide methods follow the same pattern.
     */
    @Override
    public void hideEnterEmail() {
        EnterEmailDialogFragment fragment = (EnterEmailDialogFragment) getChildFragmentManager().findFragmentByTag(
                ENTER_EMAIL_DIALOG_FRAGMENT_TAG);

        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void showRemoveEmail(String email) {
        FragmentManager fragmentManager = getChildFragmentManager();
        RemoveEmailDialogFragment fragment = (RemoveEmailDialogFragment) fragmentManager.findFragmentByTag(
                REMOVE_EMAIL_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            RemoveEmailDialogFragment.newInstance(email).showNow(fragmentManager, REMOVE_EMAIL_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void hideRemoveEmail() {
        RemoveEmailDialogFragment fragment = (RemoveEmailDialogFragment) getChildFragmentManager().findFragmentByTag(
                REMOVE_EMAIL_DIALOG_FRAGMENT_TAG);

        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void openAuthScreen() {

        setProgressIndicator(true);
        checkRecentMobileAccountRequestTask.execute(this::processCheckRecentMobileAccountResult);
    }

    @Override
    public void hideAuth() {
        AuthFragment fragment = (AuthFragment) getChildFragmentManager().findFragmentByTag(AUTH_FRAGMENT_TAG);

        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * Used both for the one-time opening requested through newInstance and as the fallback when
     * the recent-account check finds nothing usable.
     */
    private void showAuth() {
        FragmentManager fragmentManager = getChildFragmentManager();
        AuthFragment fragment = (AuthFragment) fragmentManager.findFragmentByTag(
                AUTH_FRAGMENT_TAG);
        if (fragment == null) {
            AuthFragment.newInstance().showNow(fragmentManager, AUTH_FRAGMENT_TAG);
        }
    }


    /**
     * Any error, missing response, status or data, a negative result or an empty phone number
     * leads to the auth dialog; only a complete positive answer with a number skips it and goes
     * straight to mobile sign-in with both flags false. Progress is hidden first in both cases.
     */
    private void processCheckRecentMobileAccountResult(IResponseWithPhone response, Throwable error) {
        setProgressIndicator(false);
        if (
                (error != null)
                        ||
                        (response == null)
                        || (response.getStatus() == null)
                        || (!"SUCCESS".endsWith(response.getStatus().getStatusCode()))
                        || (response.getData() == null)
                        || (!response.getData().isResult())
                        || TextUtils.isEmpty(response.getData().getPhoneNumber())
        ) {
            showAuth();
        } else {
            listener.authWithMobile(response.getData().getPhoneNumber(), false, false);
        }
    }

    @Override
    public void openMobileConnect(final boolean params, final boolean withSubsParams) {
        listener.authWithMobile(null, params, withSubsParams);
    }

    @Override
    public void openFacebookConnect(final boolean params, final boolean withSubsParams) {
        listener.authWithFacebook(params, withSubsParams);
    }


    @Override
    public void showLogOut() {
        FragmentManager fragmentManager = getChildFragmentManager();
        LogOutDialogFragment fragment = (LogOutDialogFragment) fragmentManager.findFragmentByTag(
                LOG_OUT_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            // Uses show rather than showNow, so the tag lookup only protects against duplicates
            // once the earlier transaction has committed.
            LogOutDialogFragment.newInstance().show(fragmentManager, LOG_OUT_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void hideLogOut() {
        LogOutDialogFragment fragment = (LogOutDialogFragment) getChildFragmentManager().findFragmentByTag(
                LOG_OUT_DIALOG_FRAGMENT_TAG);

        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void setUser(User user) {
        listener.setUser(user);
    }

    @Override
    public void openAvatarChooser() {
        FragmentManager fragmentManager = getChildFragmentManager();
        AvatarsDialogFragment avatarsDialogFragment = (AvatarsDialogFragment) fragmentManager.findFragmentByTag(AVATARS_TAG);
        if (avatarsDialogFragment == null) {
            // The current avatar name is passed to the chooser; the choice comes back through
            // onAvatarClick.
            String name = InitializeUtil.getAvatarName();
            AvatarsDialogFragment.newInstance(name).showNow(fragmentManager, AVATARS_TAG);
        }
    }

    @Override
    public void hideAvatarChooser() {
        AvatarsDialogFragment fragment = (AvatarsDialogFragment) getChildFragmentManager().findFragmentByTag(AVATARS_TAG);

        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void setAvatar(String avatarName) {
        String imageUrl = Client.getImageURL(avatarName);
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(getContext(), color);
        Glide.with(getContext()).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(transformation)
                .into(iconView);
    }

    @Override
    public void showPayPalSet() {
        String fileName = AssetUtil.getPaypalSaved();
        Glide.with(getContext()).load(fileName).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(payPalBoard);
    }

    @Override
    public void sendEmail(String email, boolean payPalSet) {
        presenter.sendEmail(email, payPalSet);
    }

    @Override
    public void removeEmail(String email) {
        presenter.removeEmail(email);
    }

    @Override
    public void logOut() {
        presenter.logOut();
    }

    @Override
    public void onAvatarClick(String avatarName) {
        presenter.setAvatarSelected(avatarName);
    }

    @Override
    public void updateName(String name) {
        presenter.updateName(name);
    }

    @Override
    public void onConnectWithFacebook(boolean params, boolean withSubsParams) {
        presenter.connectWithFacebook(params, withSubsParams);
    }

    @Override
    public void onConnectWithMobile(final boolean params, boolean withSubsParams) {
        presenter.connectWithMobile(params, withSubsParams);
    }

}
