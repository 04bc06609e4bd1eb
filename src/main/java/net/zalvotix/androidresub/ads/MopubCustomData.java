/*
 * Builds a JSON string holding the current user id, the fixed device type "android" and an
 * optional reward type, using the mapper from JacksonMapperFactory.
 */
package net.zalvotix.androidresub.ads;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.network.JacksonMapperFactory;

public class MopubCustomData {

    private String userid;

    private String devicetype;

    private String rewardtype;

    /**
     * The user id is read from InitializeUtil at call time, so each call reflects the current
     * user.
     */
    public static String createWithRewardedType(final String rewardType) {
        return mapToJson(new MopubCustomData(
                InitializeUtil.getUserId(),
                "android",
                rewardType));
    }

    /**
     * Same as createWithRewardedType but with the reward type left null.
     */
    public static String createWithoutRewardedType() {
        return mapToJson(new MopubCustomData(
                InitializeUtil.getUserId(),
                "android",
                null));
    }

    private static String mapToJson(final MopubCustomData type) {
        final ObjectMapper mapper = JacksonMapperFactory.create();
        try {
            // Property names and null handling follow the mapper's configuration; a serialization
            // failure returns "{}" instead of throwing.
            return mapper.writeValueAsString(type);
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }

    /**
     * Gives an instance with all three fields null.
     */
    public MopubCustomData() {
        this(null, null, null);
    }

    private MopubCustomData(
            final String userid,
            final String devicetype,
            final String rewardtype) {
        this.userid = userid;
        this.devicetype = devicetype;
        this.rewardtype = rewardtype;
    }

    public String getUserId() {
        return userid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getRewardtype() {
        return rewardtype;
    }
}
