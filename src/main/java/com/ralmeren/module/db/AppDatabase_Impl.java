/*
 * Builds the SQLite open helper for a one-table Room database at schema version 1 and hands out
 * its single LastStudyDao. When Room opens the file, the delegate creates the table and the
 * identity row on first creation, validates the live table against the expected columns, and wires
 * the invalidation tracker before user callbacks run. clearAllTables empties the table and then
 * compacts the file. The DAO is created lazily on first request and shared after that.
 */
package com.ralmeren.module.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralmeren.module.db.dao.LastStudyDao;
import com.ralmeren.module.db.dao.LastStudyDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database of the last-studied records (table laststudy, entity LastStudy), written by hand
 * in the form Room generates. The schema stands in createAllTables, dropAllTables, clearAllTables
 * and onValidateSchema: a change to the table goes into all of them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // This is volatile so the unlocked fast-path read in lastStudyDao sees a fully built DAO that
  // another thread published.
  private volatile LastStudyDao _lastStudyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 goes to the delegate. The two hash arguments must equal the value written into
    // room_master_table in createAllTables; if they differ, opening an existing file fails
    // RoomOpenHelper's identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. Every other column
        // is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `laststudy` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` TEXT, `course_name` TEXT, `course_cover` TEXT, `type` TEXT, `username` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, and it must match the hash passed to RoomOpenHelper
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9908f6b7c52cfba1d683bccd56a59732')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only laststudy is dropped, while room_master_table stays. Registered callbacks are told
        // about the destructive migration after the drop.
        _db.execSQL("DROP TABLE IF EXISTS `laststudy`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, so both can already use the open database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // The expected TableInfo is compared with the one read from the file. Any difference in
      // column names, types, nullability, primary-key position, foreign keys or indices fails
      // validation, and the message carries both dumps.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLaststudy = new HashMap<String, TableInfo.Column>(6);
        // Primary-key position 1 marks id as the only key column. The other columns carry position
        // 0.
        _columnsLaststudy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaststudy.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaststudy.put("course_name", new TableInfo.Column("course_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaststudy.put("course_cover", new TableInfo.Column("course_cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaststudy.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLaststudy.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLaststudy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLaststudy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLaststudy = new TableInfo("laststudy", _columnsLaststudy, _foreignKeysLaststudy, _indicesLaststudy);
        final TableInfo _existingLaststudy = TableInfo.read(_db, "laststudy");
        if (! _infoLaststudy.equals(_existingLaststudy)) {
          return new RoomOpenHelper.ValidationResult(false, "laststudy(com.ralmeren.module.db.entitity.LastStudy).\n"
                  + " Expected:\n" + _infoLaststudy + "\n"
                  + " Found:\n" + _existingLaststudy);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9908f6b7c52cfba1d683bccd56a59732", "9908f6b7c52cfba1d683bccd56a59732");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // laststudy is the only observed table, so observers are notified only after writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "laststudy");
  }

  @Override
  public void clearAllTables() {
    // This must run off the main thread; Room's assertNotMainThread throws otherwise.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `laststudy`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM come after endTransaction so the deleted pages are flushed
      // and the file can shrink. VACUUM is skipped while an outer transaction is still open,
      // because SQLite refuses to run it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LastStudyDao lastStudyDao() {
    // This is double-checked locking. The first caller builds the DAO under the database's lock,
    // and later callers return it without taking the lock.
    if (_lastStudyDao != null) {
      return _lastStudyDao;
    } else {
      synchronized(this) {
        if(_lastStudyDao == null) {
          _lastStudyDao = new LastStudyDao_Impl(this);
        }
        return _lastStudyDao;
      }
    }
  }
}
