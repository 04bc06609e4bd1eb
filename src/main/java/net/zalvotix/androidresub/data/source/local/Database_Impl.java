/*
 * The concrete Room database behind Database. It builds the SQLite open helper with the schema for
 * the friend and prefs tables, checks after a migration that both tables match that schema, and
 * creates one DAO of each kind on first use. While the database is initialized, Room calls
 * createOpenHelper and createInvalidationTracker. The open callback then creates the tables in a
 * new file, records the schema hash in room_master_table, and hands each opened connection to the
 * invalidation tracker. The schema version given to the delegate is 2.
 */
package net.zalvotix.androidresub.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.zalvotix.androidresub.prefs.PrefsDao;
import net.zalvotix.androidresub.prefs.PrefsDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Database_Impl extends Database {
  // Volatile so that the double-checked initialization in friendDao publishes a fully built DAO to
  // other threads.
  private volatile FriendDao _friendDao;

  private volatile PrefsDao _prefsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string after the delegate is the same one createAllTables writes into
    // room_master_table. RoomOpenHelper compares it with the stored value when an existing file is
    // opened, so a schema change without a version bump is detected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows; facebookId and name may
        // be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friend` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `facebookId` TEXT, `name` TEXT)");
        // The unique index allows one row per facebookId, and with INSERT OR REPLACE in
        // FriendDao_Impl, saving a known facebookId replaces the old row. SQLite still lets
        // several rows hold a NULL facebookId.
        _db.execSQL("CREATE UNIQUE INDEX `index_friend_facebookId` ON `friend` (`facebookId`)");
        // The prefs table has a plain integer primary key without AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `prefs` (`id` INTEGER NOT NULL, `user_id` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so running creation again overwrites the hash
        // instead of adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c113dd5af60fd3833d02e382b6883fc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `friend`");
        _db.execSQL("DROP TABLE IF EXISTS `prefs`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes onCreate to each callback registered on the builder, in the order they were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection must be stored before the invalidation tracker is set up on it and before
        // user callbacks run, so that they can use the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration; this schema declares no such
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each column lists its type, a not-null flag and its primary-key position; only id is not
        // null, at key position 1.
        final HashMap<String, TableInfo.Column> _columnsFriend = new HashMap<String, TableInfo.Column>(3);
        _columnsFriend.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFriend.put("facebookId", new TableInfo.Column("facebookId", "TEXT", false, 0));
        _columnsFriend.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriend = new HashSet<TableInfo.Index>(1);
        _indicesFriend.add(new TableInfo.Index("index_friend_facebookId", true, Arrays.asList("facebookId")));
        final TableInfo _infoFriend = new TableInfo("friend", _columnsFriend, _foreignKeysFriend, _indicesFriend);
        // Reads the real table definition from the migrated file. Any difference in columns,
        // foreign keys or indices throws, and the database then fails to open.
        final TableInfo _existingFriend = TableInfo.read(_db, "friend");
        if (! _infoFriend.equals(_existingFriend)) {
          throw new IllegalStateException("Migration didn't properly handle friend(net.zalvotix.androidresub.data.Friend).\n"
                  + " Expected:\n" + _infoFriend + "\n"
                  + " Found:\n" + _existingFriend);
        }
        final HashMap<String, TableInfo.Column> _columnsPrefs = new HashMap<String, TableInfo.Column>(2);
        _columnsPrefs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPrefs.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrefs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrefs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrefs = new TableInfo("prefs", _columnsPrefs, _foreignKeysPrefs, _indicesPrefs);
        final TableInfo _existingPrefs = TableInfo.read(_db, "prefs");
        if (! _infoPrefs.equals(_existingPrefs)) {
          throw new IllegalStateException("Migration didn't properly handle prefs(net.zalvotix.androidresub.prefs.PrefsEntity).\n"
                  + " Expected:\n" + _infoPrefs + "\n"
                  + " Found:\n" + _existingPrefs);
        }
      }
    }, "6c113dd5af60fd3833d02e382b6883fc", "d84ad4660a5571aa69bab97eff82a709");
    // The file name comes from the builder; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views both maps stay empty, and only the two entity tables are
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "friend","prefs");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `friend`");
      _db.execSQL("DELETE FROM `prefs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies the changes into the main file;
      // the cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open, for example if this is called within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FriendDao friendDao() {
    // Double-checked locking: the fast path reads the volatile field without locking, and the
    // check is repeated under the lock so two threads never create two DAOs.
    if (_friendDao != null) {
      return _friendDao;
    } else {
      synchronized(this) {
        if(_friendDao == null) {
          _friendDao = new FriendDao_Impl(this);
        }
        return _friendDao;
      }
    }
  }

  @Override
  public PrefsDao prefsDao() {
    // Same pattern as friendDao, using the same lock on this.
    if (_prefsDao != null) {
      return _prefsDao;
    } else {
      synchronized(this) {
        if(_prefsDao == null) {
          _prefsDao = new PrefsDao_Impl(this);
        }
        return _prefsDao;
      }
    }
  }
}
