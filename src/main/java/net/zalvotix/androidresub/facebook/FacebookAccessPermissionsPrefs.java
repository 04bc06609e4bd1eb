/*
 * Keeps one boolean flag, whether the friends permission is allowed, in a private
 * SharedPreferences file. Both setters write through apply(), which updates memory at once and
 * saves to disk in the background.
 */
package net.zalvotix.androidresub.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookAccessPermissionsPrefs {
    private static final String PREFS = "facebook_token_prefs";
    private static final String FRIENDS_PERMISSION_ALLOWED = "friends_permission_allowed";

    private final SharedPreferences mSharedPreferences;

    public FacebookAccessPermissionsPrefs(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFriendPermissionAllowed() {
        // Returns false until friendPermissionAllowed has been called at least once.
        return mSharedPreferences.getBoolean(FRIENDS_PERMISSION_ALLOWED, false);
    }

    public void friendPermissionDeclined() {
        mSharedPreferences
                .edit()
                .putBoolean(FRIENDS_PERMISSION_ALLOWED, false)
                .apply();
    }

    public void friendPermissionAllowed() {
        mSharedPreferences
                .edit()
                .putBoolean(FRIENDS_PERMISSION_ALLOWED, true)
                .apply();
    }
}
