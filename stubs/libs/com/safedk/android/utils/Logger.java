// Stand-in for SafeDK's com.safedk.android.utils.Logger: code that AppLovin's build plug-in injects
// into the app's bytecode; it is no published library. Only d(String), which the injected
// wrappers call.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
