package net.zalvotix.androidresub.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to the friends refresh. Nothing in it is read: the friends come from Social.getFriends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetFriendsRefreshModel {
}
