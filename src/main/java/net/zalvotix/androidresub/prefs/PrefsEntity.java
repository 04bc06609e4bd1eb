/*
 * Row of the prefs table, holding an integer key that defaults to 1 and a nullable user id string.
 * Equality and hashing both use these two fields.
 */
package net.zalvotix.androidresub.prefs;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity(tableName = "prefs")
public class PrefsEntity {

    /**
     * Every instance starts with id 1, so upserts keep targeting the same single row unless code
     * in this package changes mId.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    int mId = 1;

    @ColumnInfo(name = "user_id")
    public String mUserId;

    public PrefsEntity(
            final String userId) {
        this.mUserId = userId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final PrefsEntity that = (PrefsEntity) o;
        return mId == that.mId &&
                Objects.equals(mUserId, that.mUserId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal entities get equal hash codes.
        return Objects.hash(mId, mUserId);
    }
}
