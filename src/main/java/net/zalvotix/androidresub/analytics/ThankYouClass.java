/*
 * Jackson data holder for one thank-you entry, read from the "value" and "type" keys.
 */
package net.zalvotix.androidresub.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ThankYouClass {

        @JsonProperty("value")
        String value;

        @JsonProperty("type")
        String type;

        }
