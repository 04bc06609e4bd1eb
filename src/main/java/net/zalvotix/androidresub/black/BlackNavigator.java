/*
 * Routes navigation to a target activity, gating it behind a one-time terms dialog. Both public
 * entry points record a visit with the visitor analytics, then read the boolean preference
 * rules_launched_340. When it is true they launch the target at once; otherwise they wrap the same
 * launch in a Runnable and hand it to TermsDialogFragment, whose OK button sets that preference
 * and runs it. The start helpers write a log line and ignore a null intent.
 */
package net.zalvotix.androidresub.black;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.safedk.android.utils.Logger;

import net.zalvotix.androidresub.ZalvoTixApplication;

public final class BlackNavigator {

  /**
   * Launches clazz in a new task, with no extras and no result expected; before the terms are
   * accepted the launch waits until the dialog's OK button is pressed.
   */
  public static <T> void navigateToTarget(final Activity activity, FragmentManager fm, Class<T> clazz) {
    ZalvoTixApplication.APP.provideVisitorAnalytics().onSweepCenterVisited();
    boolean isRulesLaunchedAlready = ZalvoTixApplication.APP.getAppPreferences().getBoolean(
        "rules_launched_340", false
    );
    if (isRulesLaunchedAlready) {
      Intent intent = new Intent(activity, clazz);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivitySafely(activity, intent);
      return;
    }

    navigateToRules(fm, () -> {
      Intent intent = new Intent(activity, clazz);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivitySafely(activity, intent);
    });
  }

  /**
   * Copies the optional extras into the intent and starts it for a result with request code 11,
   * which comes back to the calling activity's onActivityResult; a null extras bundle is simply
   * skipped.
   */
  public static <T> void navigateToTargetForResult(final Activity activity, FragmentManager fm, Class<T> clazz, Bundle extras) {
    ZalvoTixApplication.APP.provideVisitorAnalytics().onSweepCenterVisited();
    boolean isRulesLaunchedAlready = ZalvoTixApplication.APP.getAppPreferences().getBoolean("rules_launched_340", false);
    if (isRulesLaunchedAlready) {
      Intent intent = new Intent(activity, clazz);
      if (extras != null) {
        intent.putExtras(extras);
      }
      startActivityForResultSafely(activity, intent, 11);
      return;
    }

    navigateToRules(fm, () -> {
      Intent intent = new Intent(activity, clazz);
      if (extras != null) {
        intent.putExtras(extras);
      }
      startActivityForResultSafely(activity, intent, 11);
    });
  }

  private static void navigateToRules(FragmentManager fm, Runnable action) {
    // Showing a fragment after the state is saved would throw, so this returns without a dialog
    // and the deferred action never runs.
    if (fm.isStateSaved()) return;
    DialogFragment dialogFragment = TermsDialogFragment.newInstance();
    ((TermsDialogFragment) dialogFragment).action = action;
    dialogFragment.show(fm, TermsDialogFragment.TAG);
  }

  private BlackNavigator() {}

  public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
    if (intent == null) {
      return;
    }
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startActivitySafely(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}
