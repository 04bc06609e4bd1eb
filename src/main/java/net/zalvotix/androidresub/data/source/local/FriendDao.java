/*
 * Declares the operations on the friend table: a batch insert, deleting every row, and reading
 * every row.
 */
package net.zalvotix.androidresub.data.source.local;

import java.util.List;

import net.zalvotix.androidresub.data.Friend;

public interface FriendDao {

    void insertAll(Friend... users);

    void deleteAll();

    List<Friend> getAll();
}
