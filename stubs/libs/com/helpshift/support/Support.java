// Stand-in for Helpshift's Support (a hosted help desk, FAQ and chat service that can't be had here; the served
// 4.9.1 needs the android.support libraries). Only the called members: each shows which help page was asked for.
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;

public final class Support {
    private Support() {
    }

    private static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void showFAQs(Activity activity) {
        show(activity, "FAQ");
    }

    public static void showSingleFAQ(Activity activity, String publishId) {
        show(activity, "FAQ " + publishId);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        show(activity, "FAQ section " + sectionPublishId);
    }

    public static void showConversation(Activity activity) {
        show(activity, "Contact us");
    }

    private static void show(Activity activity, String page) {
        new AlertDialog.Builder(activity)
                .setTitle("Help center")
                .setMessage(userIdentifier == null ? page : page + " (" + userIdentifier + ")")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
