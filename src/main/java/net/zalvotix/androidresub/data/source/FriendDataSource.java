/*
 * Declares callback-based access to stored friends: load them as a set, save a batch, and delete
 * all with a notice when done. In FriendLocalDataSource the callbacks run on a background thread.
 */
package net.zalvotix.androidresub.data.source;

import androidx.annotation.NonNull;

import java.util.Set;

import net.zalvotix.androidresub.data.Friend;

/**
 * Main entry point for accessing friend data.
 */
public interface FriendDataSource {

    interface LoadFriendsCallback {
        void onFriendsLoaded(Set<Friend> friends);
    }

    interface FriendsRemovedCallback {
        void onFriendsRemoved();
    }

    void getFriends(@NonNull LoadFriendsCallback callback);

    void setFriends(Friend... friends);

    void deleteAll(@NonNull FriendsRemovedCallback callback);
}
