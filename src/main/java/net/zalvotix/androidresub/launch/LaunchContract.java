package net.zalvotix.androidresub.launch;

import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface LaunchContract {

    /**
     * The launch screen: initialization progress, then one of the routes.
     */
    interface View extends GeneralContract.View {

        void showError();

        void showBadVersion();

        void hideUnverified();

        void openLobby();

        /**
         * progress is a fraction, 0.42 for 42 %.
         */
        void showProgress(float progress);

        void showProgressText(float progress, String text);
    }

    /**
     * Adds the two actions of the unverified screen to GeneralPresenter, with this contract's View.
     */
    abstract class Presenter extends GeneralPresenter<View> {

        public Presenter(final DataSource dataSource,
                         final RewardConfirmationAssistant assistant,
                         final SetAccountTask setAccountTask,
                         final CognitoAuthTask cognitoAuthTask) {
            super(dataSource, assistant, setAccountTask, cognitoAuthTask);
        }

        public abstract void logOut();

        public abstract void signIn();
    }
}
