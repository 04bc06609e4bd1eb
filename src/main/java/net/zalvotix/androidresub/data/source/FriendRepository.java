/*
 * A process-wide singleton that forwards every friend call unchanged to the data source given to
 * init. Every init call builds a new instance and replaces the stored one, but callers still
 * holding the old one keep using its old source. init must run before get.
 */
package net.zalvotix.androidresub.data.source;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import net.zalvotix.androidresub.data.Friend;

/**
 * Concrete implementation to load Facebook friends.
 */
public class FriendRepository implements FriendDataSource {

    private static FriendRepository instance = null;

    private final FriendDataSource localDataSource;

    private FriendRepository(FriendDataSource localDataSource) {
        this.localDataSource = localDataSource;
    }

    public static FriendRepository init(FriendDataSource localDataSource) {
        instance = new FriendRepository(localDataSource);
        return instance;
    }

    public static FriendRepository get() {
        // Preconditions.checkNotNull throws NullPointerException when init has not run yet.
        return Preconditions.checkNotNull(instance);
    }

    @Override
    public void getFriends(@NonNull LoadFriendsCallback callback) {
        localDataSource.getFriends(callback);
    }

    @Override
    public void setFriends(Friend... friends) {
        localDataSource.setFriends(friends);
    }

    @Override
    public void deleteAll(FriendsRemovedCallback friendsRemovedCallback) {
        localDataSource.deleteAll(friendsRemovedCallback);
    }
}
