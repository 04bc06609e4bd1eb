/*
 * Defines the lobby's presenter and view contract. The abstract presenter passes the same four
 * dependencies to GeneralPresenter. The view extends the general view with the lobby's dialogs,
 * screens and sounds.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Intent;

import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface LobbyContract {

  abstract class Presenter extends GeneralPresenter<View> {

    public Presenter(
        DataSource dataSource,
        RewardConfirmationAssistant rewardConfirmationAssistant,
        SetAccountTask setAccountTask, CognitoAuthTask cognitoAuthTask
    ) {
      super(dataSource, rewardConfirmationAssistant, setAccountTask, cognitoAuthTask);
    }

    /**
     * logOut, showLogOut and cancel are package-private, so only a presenter in this package can
     * implement them.
     */
    abstract void logOut();

    public abstract void openDashBoard();

    public abstract void openEntries();

    public abstract void onNewIntent(final Intent intent);

    abstract void showLogOut();

    abstract void cancel();

    public abstract void openMyAccount();

  }

  interface View extends GeneralContract.View {

    void showLoggedOut(final User user);

    void showLogOutDialog();

    void hideLogOutDialog();

    void showDashBoard();

    void showMyEntries();

    void showMyAccount();

    void reStart();

    @Override
    void hideMyAccount();

    void playAllButtonsSound();

    @Override
    void show(LobbyPopup popup);

    void showMyPromo();
  }
}
