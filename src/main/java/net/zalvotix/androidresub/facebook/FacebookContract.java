/*
 * Contract for the Facebook screen. The view adds a close method to the general view, and the
 * abstract presenter only passes its four collaborators to GeneralPresenter without adding
 * behaviour.
 */
package net.zalvotix.androidresub.facebook;

import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface FacebookContract {
    interface View extends GeneralContract.View {

        /**
         * Called by the presenter once the account has been set successfully.
         */
        void close();
    }

    abstract class Presenter extends GeneralPresenter<View> {

        public Presenter(final DataSource dataSource,
                         final RewardConfirmationAssistant assistant,
                         final SetAccountTask setAccountTask,
                         final CognitoAuthTask cognitoAuthTask) {
            super(dataSource, assistant, setAccountTask, cognitoAuthTask);
        }
    }
}
