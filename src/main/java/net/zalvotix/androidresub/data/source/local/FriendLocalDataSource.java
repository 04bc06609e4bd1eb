/*
 * Serves friend data from the Room friend table, starting a new thread for each call so the DAO
 * never runs on the caller's thread. getFriends and deleteAll report through their callbacks on
 * that worker thread, so UI callers must switch threads themselves. setFriends gives no signal
 * when the insert finishes. get returns the instance stored by init, or null before init has run.
 */
package net.zalvotix.androidresub.data.source.local;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.Friend;
import net.zalvotix.androidresub.data.source.FriendDataSource;

/**
 * Concrete implementation of a data source as a db.
 */
public class FriendLocalDataSource implements FriendDataSource {

    private static FriendLocalDataSource instance;

    private final FriendDao friendDao;

    /**
     * The DAO comes from ZalvoTixApplication.APP.provideRoom(), so the application must be
     * set up before construction.
     */
    public FriendLocalDataSource(Context context) {
        friendDao = ZalvoTixApplication.APP.provideRoom().friendDao();
    }

    public static FriendLocalDataSource init(Context context) {
        instance = new FriendLocalDataSource(context.getApplicationContext());
        return instance;
    }

    public static FriendLocalDataSource get() {
        return instance;
    }

    @Override
    public void getFriends(@NonNull final LoadFriendsCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // The set compares Friend objects by facebookId and loses the table's row order.
                final Set<Friend> friends = new HashSet<>(friendDao.getAll());
                callback.onFriendsLoaded(friends);
            }
        }.start();
    }

    @Override
    public void setFriends(final Friend... friends) {
        // Each call gets its own thread with no ordering between them, so a getFriends started
        // right after setFriends may read the table before the insert commits.
        new Thread() {
            @Override
            public void run() {
                // An exception here ends only this thread; the caller is not told.
                friendDao.insertAll(friends);
            }
        }.start();
    }

    @Override
    public void deleteAll(FriendsRemovedCallback callback) {
        new Thread() {
            @Override
            public void run() {
                friendDao.deleteAll();
                // Called only once the delete has finished; not called if the delete throws.
                callback.onFriendsRemoved();
            }
        }.start();
    }
}
