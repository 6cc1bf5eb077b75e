/*
 * Stores and reads per-course screen capture settings in the screencapture table through a Room
 * database. Each row holds an id, a course id and an enable flag kept as an integer. Inserts and
 * updates go through adapters built in the constructor, and each runs in its own transaction.
 * getScreenCapture returns the newest row for a course, or null if the course has none.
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

import com.huawei.common.library.db.entity.ScreenCapture;

public final class ScreenCaptureDao_Impl implements ScreenCaptureDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScreenCapture> __insertionAdapterOfScreenCapture;

  private final EntityDeletionOrUpdateAdapter<ScreenCapture> __updateAdapterOfScreenCapture;

  public ScreenCaptureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenCapture = new EntityInsertionAdapter<ScreenCapture>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 reaches the id column as NULL via nullif, and any other id is written as
        // given. A conflicting insert aborts with an exception.
        return "INSERT OR ABORT INTO `screencapture` (`id`,`course_id`,`enable`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenCapture value) {
        stmt.bindLong(1, value.id);
        if (value.courseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseId);
        }
        final int _tmp;
        // SQLite has no boolean type, so enable is stored as 1 for true and 0 for false.
        _tmp = value.enable ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__updateAdapterOfScreenCapture = new EntityDeletionOrUpdateAdapter<ScreenCapture>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by id, and all three columns are rewritten. A missing id updates
        // nothing and raises no error.
        return "UPDATE OR ABORT `screencapture` SET `id` = ?,`course_id` = ?,`enable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenCapture value) {
        stmt.bindLong(1, value.id);
        if (value.courseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseId);
        }
        final int _tmp;
        _tmp = value.enable ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // The fourth parameter is the WHERE id, bound from the same field as parameter 1.
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insertScreenCapture(ScreenCapture screenCapture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, the transaction ends without setTransactionSuccessful, so the insert
      // is rolled back.
      __insertionAdapterOfScreenCapture.insert(screenCapture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateScreenCapture(ScreenCapture screenCapture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScreenCapture.handle(screenCapture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ScreenCapture getScreenCapture(String courseId) {
    // Sorting by id in descending order with limit 1 picks the highest id. For example, rows with
    // ids 3 and 7 for the same course return the row with id 7.
    final String _sql = "SELECT * FROM screencapture WHERE course_id = ? order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null courseId is bound as NULL, which course_id = ? can never match, so the result is
    // null.
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final ScreenCapture _result;
      if(_cursor.moveToFirst()) {
        _result = new ScreenCapture();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.courseId = _cursor.getString(_cursorIndexOfCourseId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        // Any stored value other than 0 reads back as true, which matches the 1 and 0 that the
        // adapters write.
        _result.enable = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading throws, so neither stays open.
      _cursor.close();
      _statement.release();
    }
  }
}
