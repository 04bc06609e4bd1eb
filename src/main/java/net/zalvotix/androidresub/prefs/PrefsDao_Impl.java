/*
 * Runs the prefs queries against the Room database. The constructor builds each prepared statement
 * once, and each write wraps its statement in a transaction. getUserId maps the first cursor row
 * back into a PrefsEntity. upsert opens an outer transaction around the parent's
 * insert-then-update, so the inner begin/end pairs of insert and update nest inside it and commit
 * or roll back together.
 */
package net.zalvotix.androidresub.prefs;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class PrefsDao_Impl extends PrefsDao {
  /**
   * The database on which every method begins and ends its transactions.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPrefsEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPrefsEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PrefsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds id to slot 1 and user_id to slot 2, and binds a null user id as SQL NULL.
    this.__insertionAdapterOfPrefsEntity = new EntityInsertionAdapter<PrefsEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `prefs`(`id`,`user_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrefsEntity value) {
        stmt.bindLong(1, value.mId);
        if (value.mUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mUserId);
        }
      }
    };
    // Slot 3 reuses the entity's id in the WHERE clause, so only the row with a matching key
    // changes; with the default id of 1 that is the single prefs row.
    this.__updateAdapterOfPrefsEntity = new EntityDeletionOrUpdateAdapter<PrefsEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `prefs` SET `id` = ?,`user_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrefsEntity value) {
        stmt.bindLong(1, value.mId);
        if (value.mUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mUserId);
        }
        stmt.bindLong(3, value.mId);
      }
    };
    // Acquired and released on each call to clear, so the compiled statement can be reused across
    // calls.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM prefs";
        return _query;
      }
    };
  }

  @Override
  void insert(final PrefsEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrefsEntity.insert(entity);
      // Without setTransactionSuccessful, the endTransaction in finally rolls the insert back, so
      // an exception from the adapter leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void update(final PrefsEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPrefsEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final PrefsEntity entity) {
    // The outer transaction spans the parent's insert, update and analytics call.
    __db.beginTransaction();
    try {
      super.upsert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public PrefsEntity getUserId() {
    final String _sql = "SELECT * FROM prefs WHERE id = 1 LIMIT 1";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final PrefsEntity _result;
      // An empty table yields null rather than an exception, so callers must check the result.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        // The constructor takes only the user id, so id is set afterwards from its column; for the
        // row this query selects, that value is 1.
        _result = new PrefsEntity(_tmpUserId);
        _result.mId = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query object are released whether the mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
