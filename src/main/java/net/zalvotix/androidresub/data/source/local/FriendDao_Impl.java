/*
 * Runs the friend table statements against a RoomDatabase. Inserts go through an insertion adapter
 * that binds each Friend's fields, deletes reuse one shared prepared statement, and reads map each
 * cursor row back to a Friend. Each write runs in its own transaction, and no method may be called
 * while a suspending transaction is in progress.
 */
package net.zalvotix.androidresub.data.source.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.data.Friend;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FriendDao_Impl implements FriendDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFriend;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriend = new EntityInsertionAdapter<Friend>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new Friend gets its id from SQLite; OR
        // REPLACE deletes any row with the same id or facebookId and writes the new one.
        return "INSERT OR REPLACE INTO `friend`(`id`,`facebookId`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friend value) {
        // Bind indices 1 to 3 must follow the column order in the query: id, facebookId, name.
        stmt.bindLong(1, value.id);
        // Null fields are bound as SQL NULL instead of being passed to bindString.
        if (value.facebookId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.facebookId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM friend";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Friend... users) {
    __db.assertNotSuspendingTransaction();
    // The whole batch shares one transaction: if any insert throws, endTransaction runs without
    // setTransactionSuccessful and nothing is written. An empty array inserts nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriend.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared pool and must be released in finally, after the
    // transaction ends, so it can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Friend> getAll() {
    final String _sql = "SELECT * FROM friend";
    // The query has no bind arguments; the pooled statement is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<Friend> _result = new ArrayList<Friend>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Friend _item;
        final String _tmpFacebookId;
        _tmpFacebookId = _cursor.getString(_cursorIndexOfFacebookId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // The Friend constructor takes no id, so the id is set after construction.
        _item = new Friend(_tmpFacebookId,_tmpName);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
