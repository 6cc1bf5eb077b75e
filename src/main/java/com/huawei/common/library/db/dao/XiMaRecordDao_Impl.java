/*
 * Inserts XiMaRecord rows through a Room database and reads a single row back by user, or by user
 * and course. The constructor builds one insertion adapter, and insert runs it inside a
 * transaction that commits only when the insert succeeds. Both getRecord overloads take a pooled
 * query, bind their arguments, and map the first cursor row into a new XiMaRecord. If no row
 * matches, they return null. Both lookups sort by uid descending with LIMIT 1, so when several
 * rows match, the one with the largest uid is returned.
 */
package com.huawei.common.library.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.common.library.db.entity.XiMaRecord;

public final class XiMaRecordDao_Impl implements XiMaRecordDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call.
   */
  private final EntityInsertionAdapter<XiMaRecord> __insertionAdapterOfXiMaRecord;

  public XiMaRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfXiMaRecord = new EntityInsertionAdapter<XiMaRecord>(__db) {
      @Override
      public String createQuery() {
        // Ten columns need ten placeholders. nullif sends a uid of 0 as NULL, so an unsaved record
        // is not stored under the literal key 0. OR ABORT turns a constraint conflict into an
        // exception.
        return "INSERT OR ABORT INTO `ximalaya` (`uid`,`user_id`,`course_id`,`course_name`,`course_cover`,`audio_id`,`audio_name`,`audio_url`,`audio_duration`,`audio_offset`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XiMaRecord value) {
        // Positions follow the column list: uid is 1, the seven strings are 2 to 8, duration is 9
        // and offset is 10. A null field is bound as SQL NULL, so later positions never shift.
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
        if (value.courseName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.courseName);
        }
        if (value.courseCover == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.courseCover);
        }
        if (value.audioId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.audioId);
        }
        if (value.audioName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.audioName);
        }
        if (value.audioUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.audioUrl);
        }
        // audioDuration and audioOffset are object-typed numbers that may be null, so null is
        // bound as SQL NULL and not as 0.
        if (value.audioDuration == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.audioDuration);
        }
        if (value.audioOffset == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.audioOffset);
        }
      }
    };
  }

  @Override
  public void insert(XiMaRecord record) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // a failed insert leaves no row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfXiMaRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public XiMaRecord getRecord(String userId) {
    // Among a user's rows, only the one with the largest uid is returned. A null userId is bound
    // as NULL, which equality never matches, so the result is null.
    final String _sql = "SELECT * FROM ximalaya WHERE user_id = ? ORDER BY uid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // Queried without copying the cursor and with no cancellation signal; the cursor is closed in
    // the finally block whether mapping succeeds or throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name, so the mapping does not depend on the column order of SELECT
      // *; a missing column throws.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
      final int _cursorIndexOfCourseCover = CursorUtil.getColumnIndexOrThrow(_cursor, "course_cover");
      final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id");
      final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
      final int _cursorIndexOfAudioDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_duration");
      final int _cursorIndexOfAudioOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_offset");
      final XiMaRecord _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new XiMaRecord();
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.courseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.courseName = _cursor.getString(_cursorIndexOfCourseName);
        _result.courseCover = _cursor.getString(_cursorIndexOfCourseCover);
        _result.audioId = _cursor.getString(_cursorIndexOfAudioId);
        _result.audioName = _cursor.getString(_cursorIndexOfAudioName);
        _result.audioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
        // getLong returns a primitive and cannot report NULL, so checking isNull first keeps a
        // stored NULL as a null field instead of a number.
        if (_cursor.isNull(_cursorIndexOfAudioDuration)) {
          _result.audioDuration = null;
        } else {
          _result.audioDuration = _cursor.getLong(_cursorIndexOfAudioDuration);
        }
        if (_cursor.isNull(_cursorIndexOfAudioOffset)) {
          _result.audioOffset = null;
        } else {
          // The offset is read with getInt to match its field, while the duration above uses
          // getLong.
          _result.audioOffset = _cursor.getInt(_cursorIndexOfAudioOffset);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Hands the query back to Room's pool; it must not be used after release.
      _statement.release();
    }
  }

  @Override
  public XiMaRecord getRecord(String userId, String courseId) {
    // Like the one-argument lookup, but also filtered by course_id. It returns the matching row
    // with the largest uid, or null if none matches or either argument is null.
    final String _sql = "SELECT * FROM ximalaya WHERE user_id = ? AND course_id = ? ORDER BY uid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Placeholder 2 is course_id, following the order in the SQL text.
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
      final int _cursorIndexOfCourseCover = CursorUtil.getColumnIndexOrThrow(_cursor, "course_cover");
      final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id");
      final int _cursorIndexOfAudioName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
      final int _cursorIndexOfAudioDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_duration");
      final int _cursorIndexOfAudioOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_offset");
      final XiMaRecord _result;
      // The mapping repeats the one-argument overload field by field, including the null checks on
      // the two numeric columns.
      if(_cursor.moveToFirst()) {
        _result = new XiMaRecord();
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.courseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.courseName = _cursor.getString(_cursorIndexOfCourseName);
        _result.courseCover = _cursor.getString(_cursorIndexOfCourseCover);
        _result.audioId = _cursor.getString(_cursorIndexOfAudioId);
        _result.audioName = _cursor.getString(_cursorIndexOfAudioName);
        _result.audioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
        if (_cursor.isNull(_cursorIndexOfAudioDuration)) {
          _result.audioDuration = null;
        } else {
          _result.audioDuration = _cursor.getLong(_cursorIndexOfAudioDuration);
        }
        if (_cursor.isNull(_cursorIndexOfAudioOffset)) {
          _result.audioOffset = null;
        } else {
          _result.audioOffset = _cursor.getInt(_cursorIndexOfAudioOffset);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
