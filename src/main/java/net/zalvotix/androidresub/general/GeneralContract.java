/*
 * Defines the view and presenter pair for the general flow: the presenter runs mobile (Cognito)
 * login, account setup and rewarded-video playback, and reports every outcome back through the
 * View's show and hide callbacks.
 */
package net.zalvotix.androidresub.general;

import net.zalvotix.androidresub.BasePresenter;
import net.zalvotix.androidresub.BaseView;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;

public interface GeneralContract {
    interface View extends BaseView {

        void setProgressIndicator(boolean active);

        void showUnverified();

        void showOverDeviceLimit();

        void showOverUserLimit();

        /**
         * calledFromMenu and withSubs arrive unchanged from Presenter.logInWithMobile.
         */
        void showCognito(boolean calledFromMenu, final boolean withSubs);

        void hideCognito();

        void hidePopUp();

        void hideMyEntries();

        void hideMyAccount();

        void resolve();

        void show(LobbyPopup popup);

        void hideOverLimitDialog();

        void showRewardedVideosNotAvailable();

        void showRewardPending();

        void showUser(User user);
    }

    interface Presenter<V extends View> extends BasePresenter<V> {
        void playReward();

        void authCognito(String code);

        void logInWithMobile(final boolean calledFromMenu, final boolean withSubs);

        void hideOverLimitDialog();

        void setAdBridge(AdBridge adBridge);

        /**
         * When true, the presenter skips View.resolve whenever it replays its state on attach.
         */
        void setAuthViewState(boolean state);
    }
}
