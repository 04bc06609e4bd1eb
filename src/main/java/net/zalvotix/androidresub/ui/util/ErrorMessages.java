/*
 * Builds and shows alert dialogs for two error cases on the given activity. The billing-error
 * dialog only informs, since its button and cancel handlers do nothing and dismissing it just
 * closes it. The slots error dialog sends the activity to the lobby whether the user presses OK or
 * cancels.
 */
package net.zalvotix.androidresub.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;

/**
 * Static methods for displaying common error dialogs.
 */
public class ErrorMessages {

    /**
     * Call this when in app billing is not available
     */
    public static void showIABError(final Activity act) {
        // Both listeners are empty, so leaving the dialog by its button or by cancelling it (back
        // press or outside touch) has no further effect.
        new AlertDialog.Builder(act)
                .setTitle(R.string.title_dialog_iab_error)
                .setMessage(R.string.dialog_message_iab_error)
                .setNegativeButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {

                    }
                })
                .show();
    }

    public static void showErrorWithMass(final SlotsActivity act) {
        new AlertDialog.Builder(act)
                .setTitle(R.string.title_mass_error)
                .setMessage(R.string.title_mass_error_message)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                act.switchActivity(LobbyActivity.class);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        act.switchActivity(LobbyActivity.class);
                    }
                })
                .show();
    }

}
