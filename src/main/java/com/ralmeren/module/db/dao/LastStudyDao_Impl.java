/*
 * Implements LastStudyDao on Room's statement adapters and raw cursor queries against the
 * laststudy table. Each write wraps one adapter call in a database transaction that commits only
 * if the call returns normally. Reads bind the username, map each row's six columns into a
 * LastStudy, then close the cursor and release the pooled query. Rows are ordered by descending
 * id, so the highest id counts as newest.
 */
package com.ralmeren.module.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralmeren.module.db.entitity.LastStudy;

import java.util.ArrayList;
import java.util.List;

public final class LastStudyDao_Impl implements LastStudyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LastStudy> __insertionAdapterOfLastStudy;

  private final EntityDeletionOrUpdateAdapter<LastStudy> __deletionAdapterOfLastStudy;

  private final EntityDeletionOrUpdateAdapter<LastStudy> __updateAdapterOfLastStudy;

  public LastStudyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastStudy = new EntityInsertionAdapter<LastStudy>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, letting SQLite assign a fresh row id. A
        // LastStudy with id 7 is instead inserted as row 7, and a clash with an existing id aborts
        // the insert with an exception.
        return "INSERT OR ABORT INTO `laststudy` (`id`,`course_id`,`course_name`,`course_cover`,`type`,`username`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastStudy value) {
        // Placeholder indexes 1 to 6 follow the column list above; each null string field is bound
        // as SQL NULL instead of being passed to bindString.
        stmt.bindLong(1, value.id);
        if (value.courseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseId);
        }
        if (value.courseName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseName);
        }
        if (value.courseCover == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.courseCover);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        if (value.userName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.userName);
        }
      }
    };
    this.__deletionAdapterOfLastStudy = new EntityDeletionOrUpdateAdapter<LastStudy>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row, so the other fields of the passed entity are ignored.
        return "DELETE FROM `laststudy` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastStudy value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfLastStudy = new EntityDeletionOrUpdateAdapter<LastStudy>(__db) {
      @Override
      public String createQuery() {
        // The row's own id fills both the SET id and the WHERE id placeholders, so the key is
        // rewritten to its current value and the row is matched by it.
        return "UPDATE OR ABORT `laststudy` SET `id` = ?,`course_id` = ?,`course_name` = ?,`course_cover` = ?,`type` = ?,`username` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastStudy value) {
        stmt.bindLong(1, value.id);
        if (value.courseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseId);
        }
        if (value.courseName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseName);
        }
        if (value.courseCover == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.courseCover);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        if (value.userName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.userName);
        }
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insertStudyRecord(LastStudy user) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastStudy.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletStudyRecord(LastStudy user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLastStudy.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteList(List<LastStudy> deleteList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletes share one transaction, so either every listed row is removed or, on a failure,
      // none are.
      __deletionAdapterOfLastStudy.handleMultiple(deleteList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStudyRecord(LastStudy setTimer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Nothing happens if no row has this id; the affected-row count is discarded.
      __updateAdapterOfLastStudy.handle(setTimer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LastStudy> getStudyRecords(String name) {
    final String _sql = "SELECT * FROM laststudy WHERE username= ? order by id desc";
    // Borrows a pooled query with room for one argument; it must be released in the finally below
    // to return it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL, and since username = NULL is never true in SQL, the query then
    // returns an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and the lookup throws if a
      // column is missing, so a schema rename fails here instead of producing wrong fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
      final int _cursorIndexOfCourseCover = CursorUtil.getColumnIndexOrThrow(_cursor, "course_cover");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      // Sized to the row count so the list does not need to grow.
      final List<LastStudy> _result = new ArrayList<LastStudy>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LastStudy _item;
        _item = new LastStudy();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.courseId = _cursor.getString(_cursorIndexOfCourseId);
        _item.courseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.courseCover = _cursor.getString(_cursorIndexOfCourseCover);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released whether the mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LastStudy getLatestStudyRecord(String name) {
    // Same ordering as getStudyRecords but limited to one row, so this returns the user's record
    // with the highest id.
    final String _sql = "SELECT * FROM laststudy WHERE username = ? order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
      final int _cursorIndexOfCourseCover = CursorUtil.getColumnIndexOrThrow(_cursor, "course_cover");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final LastStudy _result;
      if(_cursor.moveToFirst()) {
        _result = new LastStudy();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.courseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.courseName = _cursor.getString(_cursorIndexOfCourseName);
        _result.courseCover = _cursor.getString(_cursorIndexOfCourseCover);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.userName = _cursor.getString(_cursorIndexOfUserName);
      } else {
        // A user with no rows yields null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
