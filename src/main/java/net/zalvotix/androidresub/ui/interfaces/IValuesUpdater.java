/*
 * Callbacks for refreshing the token and entry counts and for opening the coins and prize dialogs.
 */
package net.zalvotix.androidresub.ui.interfaces;

public interface IValuesUpdater {
    void updateTokensValue();

    void updateEntriesValue();

    void showGetCoinsDialog(boolean showFreeTokensText);

    void showClaimPrizeDialog();
}
