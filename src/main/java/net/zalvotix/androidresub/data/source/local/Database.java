package net.zalvotix.androidresub.data.source.local;

import androidx.room.RoomDatabase;

import net.zalvotix.androidresub.prefs.PrefsDao;

/**
 * Database class to hold data and access objects (DAOs)
 */
public abstract class Database extends RoomDatabase {

    /**
     * Each DAO is created lazily, once per database instance.
     */
    public abstract FriendDao friendDao();

    public abstract PrefsDao prefsDao();

}
