/*
 * Request body for the referral endpoints, which Jackson writes as the JSON fields userid and
 * referred.
 */
package net.zalvotix.androidresub.referral;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReferralRo {
    @JsonProperty("userid")
    private final String userid;
    @JsonProperty("referred")
    private final String referred;

    public ReferralRo(final String userid, final String referred) {
        this.userid = userid;
        this.referred = referred;
    }

    /**
     * Leaves both fields null.
     */
    ReferralRo() {
        this(null, null);
    }
}
