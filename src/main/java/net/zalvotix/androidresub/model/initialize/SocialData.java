/*
 * Holds the friend list returned by the social endpoint in one shared instance. getSocialData
 * builds the request URL from the device id, the user id from the repository, the server endpoint
 * and the app version, then hands it to the inherited get on that instance. Jackson fills the list
 * with Friend entries, skipping unknown keys. Accessors on both classes are synchronized on their
 * own instance.
 */
package net.zalvotix.androidresub.model.initialize;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;

/**
 * Representation of Facebook friend information
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SocialData extends Root<SocialData> {

  /**
   * Replaced as a whole, either by Jackson or by setData, and null until one of them runs.
   */
  @JsonProperty("data")
  private List<Friend> data;

  /**
   * Private so that the holder below is the only way to get an instance; it passes RespCode.SOCIAL
   * to the base class.
   */
  private SocialData() {
    super(RespCode.SOCIAL);
  }

  /**
   * The JVM initializes this holder class only on its first use in getResource, so the single
   * instance is created lazily and just once, under class initialization locking.
   */
  private static class LazyHolder {
    public static SocialData resource = new SocialData();
  }

  private static SocialData getResource() {
    return LazyHolder.resource;
  }

  public static SocialData getSocialData(Context context) {
    String uuid = Initialize.getDeviceId(context);

    ZalvoTixApplication.APP.getAppPreferences();
    String userId = DataModule.provideRepo().userId();
    // The arguments must stay in the order of the placeholders in the social_url string resource.
    String url = context.getString(R.string.social_url, getServerEndpoint(), uuid, userId,
                                   Constants.getVersion());
    // Every call reuses the same shared instance, so repeated fetches all act on one object.
    return getResource().get(url, false, false);
  }

  /**
   * Returns the list itself rather than a copy, so callers and the instance share one list object.
   */
  @JsonProperty("data")
  public synchronized List<Friend> getData() {
    return data;
  }

  public synchronized void setData(List<Friend> data) {
    this.data = data;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  public static class Friend {

    /**
     * Starts as false and has no explicit JSON property name; it is printed by toString.
     */
    public boolean isHint = false;

    /**
     * These fields are package-private and bound to JSON names by their annotations, so Jackson
     * can fill them without the setters.
     */
    @JsonProperty("level")
    int level;

    @JsonProperty("name")
    String name;

    @JsonProperty("facebookid")
    String facebookId;

    @JsonProperty("giftFrom")
    int giftFrom;

    @JsonProperty("friendUserId")
    String friendUserId;

    @JsonProperty("giftStatus")
    String giftStatus;

    @JsonProperty("active")
    boolean active;

    public synchronized int getLevel() {
      return level;
    }

    public synchronized void setLevel(int level) {
      this.level = level;
    }

    @JsonProperty("name")
    public synchronized String getName() {
      return name;
    }

    public synchronized void setName(String name) {
      this.name = name;
    }

    @JsonProperty("facebookid")
    public synchronized String getFacebookId() {
      return facebookId;
    }

    public synchronized void setFacebookId(String facebookId) {
      this.facebookId = facebookId;
    }

    @JsonProperty("friendUserId")
    public synchronized String getFriendUserId() {
      return friendUserId;
    }

    public synchronized void setFriendUserId(String friendUserId) {
      this.friendUserId = friendUserId;
    }

    @JsonProperty("giftFrom")
    public synchronized int getGiftFrom() {
      return giftFrom;
    }

    public synchronized void setGiftFrom(int giftFrom) {
      this.giftFrom = giftFrom;
    }

    @JsonProperty("giftStatus")
    public synchronized String getGiftStatus() {
      return giftStatus;
    }

    public synchronized void setGiftStatus(String giftStatus) {
      this.giftStatus = giftStatus;
    }

    @JsonProperty("active")
    public synchronized boolean isActive() {
      return active;
    }

    public synchronized void setActive(boolean active) {
      this.active = active;
    }

    /**
     * Prints every field, including isHint, quoting the string values.
     */
    @Override
    public String toString() {
      return "Friend{" +
            "isHint=" + isHint +
            ", level=" + level +
            ", name='" + name + '\'' +
            ", facebookId='" + facebookId + '\'' +
            ", giftFrom=" + giftFrom +
            ", friendUserId='" + friendUserId + '\'' +
            ", giftStatus='" + giftStatus + '\'' +
            ", active=" + active +
            '}';
    }
  }
}
