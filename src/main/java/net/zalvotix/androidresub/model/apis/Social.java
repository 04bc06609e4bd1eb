/*
 * Groups the social endpoints: gifting, redeeming gifts and leaderboards. Each is a static method
 * that reads the device id and the repository's user id. It fills a string-resource URL template
 * with the server endpoint, those ids, any call-specific arguments and the app version, then
 * issues a GET through a Root subclass for that endpoint. The gift and redeem calls drop the
 * parsed reply, while the two leaderboard calls return it. Each endpoint type has one shared
 * instance, created lazily by its nested holder class, so repeated calls to an endpoint reuse the
 * same object.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.IAvatarImageUrl;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.SocialData;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Social {

    static final String TAG = "Social";

    public static SocialData getFriends(Context context) {
        return SocialData.getSocialData(context);
    }

    public static void giftAllFriends(Context context) {
        String deviceId = Initialize.getDeviceId(context);
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        // The order of the format arguments must match the positional placeholders in
        // giftfriend_all_url; shifting one puts a value under the wrong query parameter.
        String gifturl = context.getString(R.string.giftfriend_all_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                Constants.getVersion()
        );
        // The object returned by get is not used, so this method reports nothing back to its
        // caller.
        GiftAll.getResource().get(gifturl, false, false);
    }

    public static void giftFriend(Context context, String toUserId) {
        String deviceId = Initialize.getDeviceId(context);
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        // toUserId comes after the sender's user id and before the version, so it fills the fourth
        // placeholder of giftfriend_url.
        String gifturl = context.getString(R.string.giftfriend_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                toUserId,
                Constants.getVersion()
        );
        GiftFriend.getResource().get(gifturl, false, false);
    }

    public static void redeemGifts(Context context) {
        String deviceId = Initialize.getDeviceId(context);
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        String gifturl = context.getString(R.string.redeemgifts_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                Constants.getVersion()
        );
        RedeemGifts.getResource().get(gifturl, false, false);
    }

    public static LeaderboardResponse getLeaderboard(Context context, String scope, String dateRange, String sortBy) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = DataModule.provideRepo().userId();
        String gifturl = context.getString(R.string.leaderboard_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                scope,
                dateRange,
                sortBy,
                Constants.getVersion()
        );
        // Returns whatever get yields for the shared LeaderboardResponse instance; the caller
        // reads the rows through getData.
        return LeaderboardResponse.getResource().get(gifturl, false, false);
    }

    /**
     * The badge URL takes only the standard endpoint, device, user and version arguments, with no
     * scope or sorting.
     */
    public static LeaderboardBageResponse getLeaderboardBage(Context context) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = DataModule.provideRepo().userId();
        String gifturl = context.getString(R.string.leaderboard_users_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                Constants.getVersion()
        );
        return LeaderboardBageResponse.getResource().get(gifturl, false, false);
    }

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LeaderboardEntry implements IAvatarImageUrl {

        @JsonProperty("position")
        int position;

        @JsonProperty("userId")
        String userId;

        @JsonProperty("level")
        int level;

        @JsonProperty("name")
        String name;


        @JsonProperty("facebookid")
        String facebookId;

        @JsonProperty("active")
        boolean active;

        /**
         * Tokens are a long, unlike the int counters beside them, so totals above 2,147,483,647
         * still fit.
         */
        @JsonProperty("tokens")
        long tokens;

        @JsonProperty("spins")
        int spins;

        /**
         * Unlike the fields above, this field has no JsonProperty annotation; it is exposed
         * through getAvatarUrl for IAvatarImageUrl.
         */
        String avatarUrl;

        /**
         * Starts as false; being public, it can be set directly from outside the class.
         */
        public boolean isHint = false;

        public synchronized String getName() {
            return name;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public synchronized long getTokens() {
            return tokens;
        }

        public synchronized void setTokens(long tokens) {
            this.tokens = tokens;
        }

        public synchronized int getPosition() {
            return position;
        }

        public synchronized String getUserId() {
            return userId;
        }

        public synchronized int getSpins() {
            return spins;
        }

        public synchronized int getLevel() {
            return level;
        }

        @Override
        public synchronized String getAvatarUrl() {
            return avatarUrl;
        }

        // The Facebook id serves as the Facebook name
        @Override
        public synchronized String getFacebookName() {
            return facebookId;
        }
    }

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LeaderboardResponse extends net.zalvotix.androidresub.model.Root<LeaderboardResponse> {
        @JsonProperty("data")
        private List<LeaderboardEntry> data;

        LeaderboardResponse() {
            super(RespCode.LEADER_BOARD);
        }

        public synchronized List<LeaderboardEntry> getData() {
            return data;
        }

        private static LeaderboardResponse getResource() {
            return LazyHolder.resource;

        }

        /**
         * Holder idiom: the JVM runs this class's static initializer once, on the first access to
         * resource. The instance is therefore built on the first leaderboard call and shared after
         * that.
         */
        private static class LazyHolder {
            public static LeaderboardResponse resource = new LeaderboardResponse();
        }

    }

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class BageData {
        @JsonProperty("tokens")
        public int tokens;

        @JsonProperty("entries")
        public int entries;

        @JsonProperty("freeSpins")
        int freeSpins;

        @JsonProperty("scratchGreen")
        int scratchGreen;

        @JsonProperty("scratchGold")
        int scratchGold;

        /**
         * The empty constructor lets Jackson create the object before assigning fields; the
         * five-argument one builds a row in code.
         */
        public BageData() {
        }

        public BageData(int tokens, int entries, int freeSpins, int scratchGreen, int scratchGold) {
            this.tokens = tokens;
            this.entries = entries;
            this.freeSpins = freeSpins;
            this.scratchGreen = scratchGreen;
            this.scratchGold = scratchGold;
        }
    }


    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LeaderboardBageResponse extends net.zalvotix.androidresub.model.Root<LeaderboardBageResponse> {
        @JsonProperty("data")
        private List<BageData> data;

        LeaderboardBageResponse() {
            super(RespCode.LEADER_BOARD);
        }

        public synchronized List<BageData> getData() {
            return data;
        }

        private static LeaderboardBageResponse getResource() {
            return LazyHolder.resource;

        }

        private static class LazyHolder {
            public static LeaderboardBageResponse resource = new LeaderboardBageResponse();
        }

    }


    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class RedeemGifts extends net.zalvotix.androidresub.model.Root<RedeemGifts> {
        private static RedeemGifts getResource() {
            return RedeemGifts.LazyHolder.resource;

        }

        RedeemGifts() {
            super(RespCode.GIFT_ALL);
        }

        private static class LazyHolder {
            public static RedeemGifts resource = new RedeemGifts();
        }

    }

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GiftFriend extends net.zalvotix.androidresub.model.Root<GiftFriend> {
        private static GiftFriend getResource() {
            return GiftFriend.LazyHolder.resource;

        }

        GiftFriend() {
            super(RespCode.GIFT_ALL);
        }

        private static class LazyHolder {
            public static GiftFriend resource = new GiftFriend();
        }

    }

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GiftAll extends net.zalvotix.androidresub.model.Root<GiftAll> {
        private static GiftAll getResource() {
            return GiftAll.LazyHolder.resource;

        }

        GiftAll() {
            super(RespCode.GIFT_ALL);
        }

        private static class LazyHolder {
            public static GiftAll resource = new GiftAll();
        }

    }

}
