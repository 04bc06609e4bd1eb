// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk), which Maven Central does not serve.
// Only the members the app calls: setUserID and setUserLevel, which keep the values the SDK would
// send along with its offers.
package com.tapjoy;

public class Tapjoy {
    private static String userId;
    private static int userLevel;

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setUserLevel(int level) {
        userLevel = level;
    }
}
