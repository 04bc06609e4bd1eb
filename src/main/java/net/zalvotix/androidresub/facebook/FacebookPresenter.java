/*
 * Presenter that closes the Facebook screen after a successful set-account reply. If no view is
 * attached when that reply is processed, it records a pending close in state, and the next attach
 * performs it. For example, a reply with status "SUCCESS" that arrives with no view sets state to
 * CLOSE, and the following attach resets state to INIT and calls close.
 */
package net.zalvotix.androidresub.facebook;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class FacebookPresenter extends FacebookContract.Presenter {

    private static final int INIT = 0;
    private static final int CLOSE = 1;

    /**
     * Set to CLOSE only by process when no view is attached. attach resets it to INIT.
     */
    private int state = INIT;

    public FacebookPresenter(InAnalytics stwInAnalytics,
                             DataSource dataSource,
                             RewardConfirmationAssistant assistant,
                             SetAccountTask setAccountTask,
                             CognitoAuthTask cognitoAuthTask)
    {
        super(dataSource, assistant, setAccountTask, cognitoAuthTask);
    }

    @Override
    public void attach(FacebookContract.View view) {
        super.attach(view);

        // Runs after super.attach so the view is attached before it is closed.
        if (state == CLOSE) {
            state = INIT;
            view.close();
        }
    }

    @Override
    protected void process(SetAccountModel setAccountModel) {
        // The general processing runs first, so its handling of the account happens before the
        // screen closes.
        super.process(setAccountModel);

        // Success means the status code equals Api.SUCCESS_STATUS; any other code leaves the
        // screen open and state unchanged.
        if (setAccountModel != null && Api.SUCCESS_STATUS.equals(setAccountModel.getStatus().getStatusCode())) {
            if (view != null) {
                state = INIT;
                view.close();
            } else {
                // no view attached yet: close on the next attach
                state = CLOSE;
            }

        }
    }

}
