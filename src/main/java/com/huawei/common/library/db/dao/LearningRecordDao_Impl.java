/*
 * Stores and reads learning records in the learningrecords table through a Room database. Each
 * record holds a uid key plus user, course, unit and block id strings. The constructor builds one
 * insert adapter and one update adapter, which the write methods share, and each write runs its
 * adapter call in its own transaction. getRecord binds a user and a course, runs one query and
 * turns at most one row back into a record, returning null when no row matches.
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

import com.huawei.common.library.db.entity.LearningRecord;

public final class LearningRecordDao_Impl implements LearningRecordDao {
  /**
   * Every adapter below is built from this database, and every method runs its statements and
   * transactions through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LearningRecord> __insertionAdapterOfLearningRecord;

  private final EntityDeletionOrUpdateAdapter<LearningRecord> __updateAdapterOfLearningRecord;

  public LearningRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLearningRecord = new EntityInsertionAdapter<LearningRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif makes a uid of 0 reach the key column as NULL rather than 0, while any other uid
        // is inserted as given. OR ABORT makes a row that breaks a constraint fail with an
        // exception instead of replacing the stored row.
        return "INSERT OR ABORT INTO `learningrecords` (`uid`,`user_id`,`course_id`,`unit_id`,`block_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LearningRecord value) {
        stmt.bindLong(1, value.uid);
        // bindString cannot take null, so each null string field is bound as SQL NULL instead; the
        // same check repeats for every nullable column.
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
        if (value.unitId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.unitId);
        }
        if (value.blockId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.blockId);
        }
      }
    };
    this.__updateAdapterOfLearningRecord = new EntityDeletionOrUpdateAdapter<LearningRecord>(__db) {
      @Override
      public String createQuery() {
        // Every column, uid included, is rewritten, and the row is found by uid. A record whose
        // uid matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `learningrecords` SET `uid` = ?,`user_id` = ?,`course_id` = ?,`unit_id` = ?,`block_id` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LearningRecord value) {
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
        if (value.unitId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.unitId);
        }
        if (value.blockId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.blockId);
        }
        // Parameter 6 feeds the WHERE clause and is bound from the same uid as parameter 1, so an
        // update never moves a row to another key.
        stmt.bindLong(6, value.uid);
      }
    };
  }

  @Override
  public void insertRecord(LearningRecord record) {
    // The insert runs in its own transaction, which commits only if setTransactionSuccessful is
    // reached. If the insert throws, for example on an aborted constraint, endTransaction in
    // finally rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLearningRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(LearningRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, but the count is dropped here, so a caller cannot
      // tell whether any row matched.
      __updateAdapterOfLearningRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LearningRecord getRecord(String account, String courseId) {
    final String _sql = "SELECT * FROM learningrecords WHERE user_id = ? AND course_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null account is bound as NULL, and in SQL user_id = NULL is never true, so getRecord(null,
    // "c1") always returns null. The same holds for a null courseId.
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    // false reads the cursor as is without copying it, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "block_id");
      final LearningRecord _result;
      // Only the first row is read. With no ORDER BY, the row returned when several share the user
      // and course is not fixed; no rows gives null.
      if(_cursor.moveToFirst()) {
        _result = new LearningRecord();
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.courseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.blockId = _cursor.getString(_cursorIndexOfBlockId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading throws, which hands the query
      // object back to Room's pool; it must not be touched afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
