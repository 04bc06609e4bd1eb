/*
 * Holds static helpers that open the token purchase screen from a SlotsActivity and wait for its
 * result.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Intent;

import com.safedk.android.utils.Logger;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;

public final class LobbyNavigator {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private LobbyNavigator() {
    }

    public static void navigateToTokenPurchaseActivity(final SlotsActivity context) {
        // Records the "BuyCoins_Click" event before building the intent on the activity's base
        // context.
        InstrumentedUtil.trackAnalytics("BuyCoins_Click");
        Intent intent = new Intent(
                context.getBaseContext(),
                TokenPurchaseActivity.class
        );
        // This request code is what the activity receives back in onActivityResult for this
        // launch.
        startActivityForResultSafely(context, intent, TokenPurchaseActivity.REQUEST_CODE);
    }

    public static void startActivityForResultSafely(
            SlotsActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/ui/SlotsActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
