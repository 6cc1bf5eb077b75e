/*
 * Stores and reads offline records in the offline_record table through a Room database. Each
 * record holds a uid key plus user, course and resource id strings. The constructor builds an
 * insert adapter and an update adapter, and each write method wraps one adapter call in its own
 * transaction. getRecord looks up one record by user and course and returns null when none
 * matches.
 */
package com.huawei.common.library.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.common.library.db.entity.OfflineRecord;

public final class OfflineRecordDao_Impl implements OfflineRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineRecord> __insertionAdapterOfOfflineRecord;

  private final EntityDeletionOrUpdateAdapter<OfflineRecord> __updateAdapterOfOfflineRecord;

  public OfflineRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineRecord = new EntityInsertionAdapter<OfflineRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif writes a uid of 0 as NULL instead of 0, and any other uid as given. OR ABORT
        // raises an exception on a constraint clash rather than overwriting the existing row.
        return "INSERT OR ABORT INTO `offline_record` (`uid`,`user_id`,`course_id`,`resource_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineRecord value) {
        stmt.bindLong(1, value.uid);
        // Null string fields are bound as SQL NULL, because bindString does not accept null.
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.courseId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseId);
        }
        if (value.resourceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.resourceId);
        }
      }
    };
    this.__updateAdapterOfOfflineRecord = new EntityDeletionOrUpdateAdapter<OfflineRecord>(__db) {
      @Override
      public String createQuery() {
        // All four columns are overwritten, and the target row is chosen by uid. If no row has
        // that uid, the statement changes nothing.
        return "UPDATE OR ABORT `offline_record` SET `uid` = ?,`user_id` = ?,`course_id` = ?,`resource_id` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineRecord value) {
        stmt.bindLong(1, value.uid);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.courseId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseId);
        }
        if (value.resourceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.resourceId);
        }
        // The fifth parameter repeats the uid for the WHERE clause, so an update never changes a
        // row's key.
        stmt.bindLong(5, value.uid);
      }
    };
  }

  @Override
  public void insertRecord(OfflineRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert commits only once setTransactionSuccessful has run. If the insert throws, the
      // finally block ends the transaction uncommitted, rolling it back.
      __insertionAdapterOfOfflineRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(OfflineRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows updated is discarded, so the caller gets no signal when nothing
      // matched.
      __updateAdapterOfOfflineRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public OfflineRecord getRecord(String userId, String courseId) {
    final String _sql = "SELECT * FROM offline_record WHERE user_id = ? AND course_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId becomes a NULL parameter, and user_id = NULL never matches in SQL, so the
    // method then returns null. The same is true of a null courseId.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly rather than copied, and the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
      final OfflineRecord _result;
      // At most one row is turned into a record. Without ORDER BY, which of several matching rows
      // comes first is not fixed, and an empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new OfflineRecord();
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.courseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.resourceId = _cursor.getString(_cursorIndexOfResourceId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs even when reading fails: the cursor is closed, then the query is released
      // back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
