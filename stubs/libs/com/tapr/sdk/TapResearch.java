// Stand-in for the TapResearch SDK (com.tapr:tapresearch), which Maven Central does not serve.
// Only the members the app calls. There is no survey service here, so no survey is ever available.
package com.tapr.sdk;

public class TapResearch {
    private static final TapResearch INSTANCE = new TapResearch();

    private String uniqueUserIdentifier;

    public static TapResearch getInstance() {
        return INSTANCE;
    }

    public void setUniqueUserIdentifier(String identifier) {
        uniqueUserIdentifier = identifier;
    }

    public boolean isSurveyAvailable() {
        return false;
    }

    /** Shows nothing: without a survey service there is no survey to show. */
    public void showSurvey() {
    }
}
