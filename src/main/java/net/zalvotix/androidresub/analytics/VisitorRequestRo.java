/*
 * Request body for a visit report, serialized by Jackson from its four annotated fields. Each
 * factory reads the current user id from the repository at call time and pairs it with "Android",
 * a fixed version string and one screen name. The fields are final, so an instance cannot change
 * after it is built.
 */
package net.zalvotix.androidresub.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.data.DataModule;

public class VisitorRequestRo {
    @JsonProperty("userId")
    private final String userId;

    @JsonProperty("deviceType")
    private final String deviceType;

    @JsonProperty("version")
    private final String version;

    @JsonProperty("visitScreen")
    private final String visitScreen;

    static VisitorRequestRo createSweepCenter() {
        // The id is read on every call, so each visit carries the user signed in at that moment.
        final String userId = DataModule.provideRepo()
                .userId();

        return new VisitorRequestRo(userId, "Android", "3.29.02", "SWEEPCENTER");
    }

    static VisitorRequestRo createSpintowin() {
        final String userId = DataModule.provideRepo()
                .userId();

        return new VisitorRequestRo(userId, "Android", "3.29.02", "SPINTOWIN");
    }

    static VisitorRequestRo createMatch16() {
        final String userId = DataModule.provideRepo()
                .userId();

        return new VisitorRequestRo(userId, "Android", "3.29.02", "MATCH16");
    }

    VisitorRequestRo(final String userId, final String deviceType, final String version, final String visitScreen) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.version = version;
        this.visitScreen = visitScreen;
    }

    /**
     * Builds an instance with every field null.
     */
    public VisitorRequestRo() {
        this(null, null, null, null);
    }

}
