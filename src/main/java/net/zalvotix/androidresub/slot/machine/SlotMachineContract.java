/*
 * Defines the two roles of the slot machine screen. The view exposes spin, lobby, mask,
 * connection-error and promo actions. The presenter builds on the general presenter with the same
 * four dependencies and declares spin, lobby, interstitial-ad, state save and restore, and intent
 * operations for an implementation to supply.
 */
package net.zalvotix.androidresub.slot.machine;

import android.content.Intent;

import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.GeneralState;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface SlotMachineContract {
    interface View extends GeneralContract.View {
        /**
         * SlotMachinePresenter passes the spin's auto-run flag as this argument and ignores the
         * returned value.
         */
        boolean startSpin(boolean paused);

        void openLobby();

        /**
         * The presenter enables the mask while an interstitial ad is being handled and disables it
         * whenever it is idle and checks its queue.
         */
        void enableMask(boolean enable);

        void showConnectionError();

        void showMyPromo();
    }

    abstract class Presenter extends GeneralPresenter<View> {
        public Presenter(DataSource dataSource, RewardConfirmationAssistant confirmationAssistant, SetAccountTask setAccountTask, CognitoAuthTask cognitoAuthTask) {
            super(dataSource, confirmationAssistant, setAccountTask, cognitoAuthTask);
        }

        public abstract void autoSpin();

        public abstract void spin();

        public abstract void returnToLobby();

        public abstract void playInterstitialAfterEntries();

        public abstract void finishSpin();

        public abstract void restoreState(GeneralState generalState);

        /**
         * Returns the current state object, which restoreState accepts back later.
         */
        public abstract GeneralState getViewState();

        public abstract void showError();

        public abstract void restoreSpin();

        public abstract void setInterstitialAdBridge(InterstitialAdBridge bridge);

        public abstract void onNewIntent(Intent intent);

    }
}
