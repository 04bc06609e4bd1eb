/*
 * Room data-access object for the prefs table. It offers an upsert that inserts and then updates
 * the entity in one transaction and logs an analytics event, a clear of all rows, and a lookup of
 * the row with id 1.
 */
package net.zalvotix.androidresub.prefs;

import android.os.Bundle;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.zalvotix.androidresub.ZalvoTixApplication;

@Dao
public abstract class PrefsDao {

    /**
     * IGNORE turns the insert into a no-op when a row with the same id already exists, which is
     * why upsert follows it with an update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insert(final PrefsEntity entity);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract void update(final PrefsEntity entity);

    @Transaction
    public void upsert(final PrefsEntity entity) {
        // The insert creates the row if it is absent, and the update then overwrites user_id when
        // the row already existed.
        insert(entity);
        update(entity);
        Bundle bundle = new Bundle();
        bundle.putString("prefs_dao", "upsert transaction");
        // Logged on every upsert call, inside the same transaction.
        FirebaseAnalytics.getInstance(ZalvoTixApplication.APP).logEvent("FbAuthUpd", bundle);
    }

    @Query("DELETE FROM prefs")
    public abstract void clear();

    @Query("SELECT * FROM prefs WHERE id = 1 LIMIT 1")
    abstract public PrefsEntity getUserId();
}
