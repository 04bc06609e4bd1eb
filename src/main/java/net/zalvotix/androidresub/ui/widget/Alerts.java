/*
 * Shows modal error dialogs for a lost connection, a system outage and an outdated app version on
 * an activity's UI thread. Each of these three is guarded by its own static flag, so a repeat call
 * while one is pending does nothing. Dismissing any of them by its button or by cancel ends the
 * whole process through killApp. The flags are set on the calling thread and cleared from
 * UI-thread callbacks, so they are shared between threads with no locking. showErrorMessage is the
 * only helper with no guard and no exit.
 */
package net.zalvotix.androidresub.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import net.zalvotix.androidresub.R;

/**
 * Static helpers only; all dialog state lives in the three static flags below, shared by every
 * activity in the process.
 */
public class Alerts {
    /** Prevent double displaying of connection error dialog */
    private static boolean connectionErrorShowing;
    /** Prevent double displaying of system down dialog */
    private static boolean systemDownMessage;
    /** Prevent double displaying of the app version dialog */
    private static boolean badVersionErrorShowing;

    /**
     * The flag is set on the caller's thread before the dialog is posted, so a second call made
     * before the runnable has run is dropped. It is cleared again only by dismissal, by a failed
     * build or show, or by a finishing activity.
     */
    public static void showConnectionError(final Activity act) {

        if (connectionErrorShowing == false) {
            connectionErrorShowing = true;

            //Show error on screen
            act.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            // If the activity is finishing, no dialog is shown and the flag is
                            // cleared, so a later call can show it.
                            if (act.isFinishing() == false) {
                                // Any exception from building or showing the dialog is only
                                // logged. The flag is cleared.
                                try {
                                    new AlertDialog.Builder(act)
                                            .setTitle(R.string.title_dialog_cant_connect)
                                            .setMessage(R.string.dialog_message_cant_connect)
                                            .setNegativeButton(
                                                    R.string.dialog_accept,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            // The button and cancel (for example the back key)
                                                            // take the same path: clear the flag, then end the
                                                            // process.
                                                            connectionErrorShowing = false;
                                                            killApp();
                                                        }
                                                    })
                                            .setOnCancelListener(
                                                    new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(
                                                                DialogInterface dialog) {
                                                            connectionErrorShowing = false;
                                                            killApp();
                                                        }
                                                    })
                                            .show();
                                } catch (Exception e) {
                                    Log.e("Alerts", e.toString());
                                    connectionErrorShowing = false;
                                }
                            } else {
                                connectionErrorShowing = false;
                            }
                        }
                    });
        }
    }

    /**
     * Has no guard flag and no hop to the UI thread, so each call adds another dialog, and the
     * caller must already be on the main thread with a context that can host a dialog. A null
     * listener leaves the button only dismissing the dialog.
     */
    public static void showErrorMessage(
            Context context,
            String message,
            String buttonText,
            DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, onClickListener)
                .show();
    }

    /**
     * Skipped while a connection error is pending, so that dialog takes precedence. The reverse is
     * not checked: a connection error can still appear over this one. Title and message are shown
     * exactly as the caller passes them.
     */
    public static void showSystemDownMessage(
            final Activity act, final String title, final String message) {
        if (systemDownMessage == false && connectionErrorShowing == false) {
            systemDownMessage = true;

            //Show error on screen
            act.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            if (act.isFinishing() == false) {
                                new AlertDialog.Builder(act)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setNegativeButton(
                                                R.string.dialog_accept,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        // Both dismissal paths clear the flag before the
                                                        // process is ended.
                                                        systemDownMessage = false;
                                                        killApp();
                                                    }
                                                })
                                        .setOnCancelListener(
                                                new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        systemDownMessage = false;
                                                        killApp();
                                                    }
                                                })
                                        .show();
                            }
                        }
                    });
        }
    }

    /**
     * Unlike the other two, this flag is never cleared, so at most one version dialog is requested
     * per process. Cancelling exits without opening the store.
     */
    public static void showBadVersionError(final Activity act) {
        if (badVersionErrorShowing == false) {
            badVersionErrorShowing = true;

            //Show error on screen
            act.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            if (act.isFinishing() == false) {
                                new AlertDialog.Builder(act)
                                        .setTitle(R.string.app_update_required)
                                        .setMessage(R.string.dialog_message_bad_version)
                                        .setPositiveButton(
                                                R.string.update,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        // The store listing is looked up by this app's own
                                                        // package name.
                                                        final String appPackageName =
                                                                act.getPackageName();
                                                        // The market scheme is tried first. An
                                                        // ActivityNotFoundException means nothing on the
                                                        // device handles it, so the web URL is used instead
                                                        // and opens in a browser.
                                                        try {
                                                            act.startActivity(
                                                                    new Intent(
                                                                            Intent.ACTION_VIEW,
                                                                            Uri.parse(
                                                                                    "market://details?id="
                                                                                            + appPackageName)));
                                                        } catch (
                                                                android.content.ActivityNotFoundException
                                                                        anfe) {
                                                            act.startActivity(
                                                                    new Intent(
                                                                            Intent.ACTION_VIEW,
                                                                            Uri.parse(
                                                                                    "https://play.google.com/store/apps/details?id="
                                                                                            + appPackageName)));
                                                        }
                                                        // The process exits right after the store intent is
                                                        // started.
                                                        killApp();
                                                    }
                                                })
                                        .setOnCancelListener(
                                                new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        killApp();
                                                    }
                                                })
                                        .show();
                            }
                        }
                    });
        }
    }

    /**
     * System.exit ends the whole process, not only the current activity, so every open screen goes
     * with it.
     */
    private static void killApp() {
        System.exit(0);
    }
}
