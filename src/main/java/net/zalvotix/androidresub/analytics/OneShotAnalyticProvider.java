/*
 * Creates one shared OneShotAnalyticController on the first get call, through a holder class that
 * initializes once. ZalvoTixApplication.APP must be set before then.
 */
package net.zalvotix.androidresub.analytics;

import net.zalvotix.androidresub.ZalvoTixApplication;

public final class OneShotAnalyticProvider {

    public static OneShotAnalyticController get() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final OneShotAnalyticController INSTANCE = new OneShotAnalyticController(ZalvoTixApplication.APP.getApplicationContext());
    }

    private OneShotAnalyticProvider() {}
}
