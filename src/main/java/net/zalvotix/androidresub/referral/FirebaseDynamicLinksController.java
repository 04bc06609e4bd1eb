/*
 * Builds and reads Firebase Dynamic Links for referrals. createFirebaseDeepLink appends the
 * current user's id to an invitation URL as an invitedby parameter, asks Firebase for a short
 * link, and on success hands the caller a plain-text share intent. parseFirebaseDeepLink reads the
 * dynamic link from an incoming intent and passes on any invitedby value. Only success listeners
 * are attached, so on failure neither consumer is called.
 */
package net.zalvotix.androidresub.referral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.annimon.stream.function.Consumer;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class FirebaseDynamicLinksController {

    /**
     * Id of the current user, written into every link this controller creates.
     */
    private final String uid;

    public FirebaseDynamicLinksController(final String uid) {
        this.uid = uid;
    }

    public void createFirebaseDeepLink(final String invitation, final Consumer<Intent> consumer) {
        // Expects an invitation without a query string; for example "/invite" with uid "42"
        // becomes "/invite?invitedby=42".
        String link = invitation + "?invitedby=" + uid;

        Uri uri = Uri.parse(link);
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME")
                        .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").build())
                .buildShortDynamicLink()
                .addOnSuccessListener((ShortDynamicLink result) -> {
                    Uri shortLink = result.getShortLink();
                    // If Firebase returns no short link, the consumer is not called at all.
                    if (shortLink != null) {
                        consumer.accept(createInvitationIntent(invitation, shortLink.toString()));
                    }
                });
    }

    public void parseFirebaseDeepLink(final Activity activity, final Intent intent, final Consumer<String> consumer) {
        // Passing the activity scopes the listener to that activity's lifecycle, so it is removed
        // when the activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, (PendingDynamicLinkData pendingDynamicLinkData) -> {
                    // Get deep link from result (may be null if no link is found)
                    Uri referredLink = null;
                    if (pendingDynamicLinkData != null) {
                        referredLink = pendingDynamicLinkData.getLink();
                    }


                    // Pass on the id of the inviting user when the link carries one
                    if (referredLink != null && referredLink.getBooleanQueryParameter("invitedby", false)) {
                        // The check above treats the values "false" and "0" as false, so such ids
                        // are not passed on.
                        consumer.accept(referredLink.getQueryParameter("invitedby"));
                    }
                });
    }

    /**
     * Builds an ACTION_SEND intent of type text/plain whose text is the short link, ready for a
     * share chooser.
     */
    private Intent createInvitationIntent(final String invitation, final String deepLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
        return sendIntent;
    }
}
