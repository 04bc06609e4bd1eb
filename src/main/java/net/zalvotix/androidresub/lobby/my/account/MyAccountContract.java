/*
 * Defines the contract between the account screen and its presenter. The presenter receives user
 * actions such as logIn, sendEmail or logOut and responds by calling the View's open, show, hide
 * and set methods. Both interfaces are nested, so implementers refer to them as
 * MyAccountContract.View and MyAccountContract.Presenter.
 */
package net.zalvotix.androidresub.lobby.my.account;

import net.zalvotix.androidresub.BasePresenter;
import net.zalvotix.androidresub.BaseView;
import net.zalvotix.androidresub.model.common.User;

public interface MyAccountContract {
    interface View extends BaseView {
        void setName(String name);

        void setUser(User user);

        void showUpdateName();

        void openAuthScreen();

        void setAvatar(final String url);

        /**
         * isExtra and isSubscribe carry the same flags that AuthFragment.Callback delivers.
         */
        void openMobileConnect(final boolean isExtra, final boolean isSubscribe);

        void openFacebookConnect(final boolean isExtra, final boolean isSubscribe);

        void openAvatarChooser();

        void showLogOut();

        void hideLogOut();

        void openNotificationSettings();

        void hideAvatarChooser();

        /**
         * isPayPal matches the flag EnterEmailDialogFragment stores and returns with the submitted
         * email.
         */
        void showEnterEmail(final boolean isPayPal);

        void hideEnterEmail();

        void showRemoveEmail(final String email);

        void hideRemoveEmail();

        void setProgressIndicator(boolean active);

        void setEmail(AuthState authState);

        void setAuth(AuthState authState);

        void hideAuth();


        void showEmailSent(final String email);

        void showPayPalSet();

        void showPayPalNotSet();
    }

    /**
     * The type parameter lets a presenter be bound to a specific View implementation through
     * BasePresenter.
     */
    interface Presenter<V extends View> extends BasePresenter<V> {
        void updateName();

        void updateName(final String name);

        void logIn();

        void connectWithMobile(final boolean isExtra, final boolean isSubscribe);

        void connectWithFacebook(final boolean isExtra, final boolean isSubscribe);

        void setAvatarSelected(String avatarSelected);

        void chooseAvatar();

        void completeProfile(boolean isPayPal);

        void logOut();

        void openNotificationSettings();

        /**
         * Same signature as EnterEmailDialogFragment.Listener.sendEmail, although Presenter does
         * not extend that interface.
         */
        void sendEmail(final String email, final boolean isPayPal);

        void removeEmail(final String email);
    }
}
