/*
 * Maps VideoHistory objects to rows of the videohistory table and back. The constructor builds
 * three statement adapters once: one for insert, one for delete and one for update. Each adapter
 * pairs a fixed SQL string with a bind method that copies entity fields into numbered
 * placeholders, and the write methods pass entities to these adapters inside a transaction. The
 * two read methods build a pooled query on each call, bind their arguments and copy each cursor
 * row into a new VideoHistory. They close the cursor and release the query before returning.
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

import com.huawei.common.library.db.entity.VideoHistory;

import java.util.ArrayList;
import java.util.List;

public final class VideoRecordDao_Impl implements VideoRecordDao {
  /**
   * Database that every adapter and query here runs against; the constructor passes this same
   * instance to each adapter.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoHistory> __insertionAdapterOfVideoHistory;

  private final EntityDeletionOrUpdateAdapter<VideoHistory> __deletionAdapterOfVideoHistory;

  private final EntityDeletionOrUpdateAdapter<VideoHistory> __updateAdapterOfVideoHistory;

  public VideoRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoHistory = new EntityInsertionAdapter<VideoHistory>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so an entity whose id is still 0 is not stored under
        // the literal key 0. OR ABORT makes a conflicting row fail with an exception instead of
        // replacing the existing row.
        return "INSERT OR ABORT INTO `videohistory` (`id`,`course_id`,`video_id`,`username`,`last_play_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoHistory value) {
        // Bind order must match the column list above: id, course_id, video_id, username,
        // last_play_time. A null string is bound as SQL NULL rather than skipped, so later
        // positions stay aligned.
        stmt.bindLong(1, value.id);
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCourseId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoId());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsername());
        }
        stmt.bindLong(5, value.getLastPlayTime());
      }
    };
    this.__deletionAdapterOfVideoHistory = new EntityDeletionOrUpdateAdapter<VideoHistory>(__db) {
      @Override
      public String createQuery() {
        // Only the id picks the row, so the entity's other fields are ignored; an id with no
        // matching row deletes nothing.
        return "DELETE FROM `videohistory` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoHistory value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfVideoHistory = new EntityDeletionOrUpdateAdapter<VideoHistory>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its id, and every column, id included, is overwritten from the
        // entity; if no row matches, nothing changes.
        return "UPDATE OR ABORT `videohistory` SET `id` = ?,`course_id` = ?,`video_id` = ?,`username` = ?,`last_play_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoHistory value) {
        stmt.bindLong(1, value.id);
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCourseId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoId());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsername());
        }
        stmt.bindLong(5, value.getLastPlayTime());
        // Placeholder 6 is the WHERE id and gets the same value as placeholder 1, so this update
        // never changes a row's key.
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertRecord(VideoHistory videoHistory) {
    // Checks that this blocking call is not made inside a suspending transaction before any work
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoHistory.insert(videoHistory);
      // Reached only if the statement did not throw; otherwise endTransaction in the finally block
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletRecord(VideoHistory videoHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoHistory.handle(videoHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecords(List<VideoHistory> videoHistories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions run in one transaction, so if any statement throws, none of them are kept.
      __deletionAdapterOfVideoHistory.handleMultiple(videoHistories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(VideoHistory videoHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVideoHistory.handle(videoHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoHistory> getLatestVideoRecords(String username) {
    // Rows come back highest id first. A null username is bound as SQL NULL, and username = NULL
    // matches no row, so such a call returns an empty list.
    final String _sql = "SELECT * FROM videohistory WHERE username = ? order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    __db.assertNotSuspendingTransaction();
    // Reads without copying the cursor and with no cancellation signal; the finally block below
    // must close the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_time");
      // Sized from the row count; a query with no matches yields an empty list, never null.
      final List<VideoHistory> _result = new ArrayList<VideoHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoHistory _item;
        _item = new VideoHistory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setCourseId(_cursor.getString(_cursorIndexOfCourseId));
        _item.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool for a later acquire; it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public VideoHistory getVideoRecord(String courseId, String videoId, String username) {
    // The placeholders run course_id, username, video_id, which differs from the parameter order,
    // so the binds below follow the SQL and not the signature.
    final String _sql = "SELECT * FROM videohistory WHERE course_id = ? AND username = ? AND video_id = ?  limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 2;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 3;
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_time");
      final VideoHistory _result;
      // LIMIT 1 leaves at most one row. If nothing matches, or any argument was null, the method
      // returns null.
      if(_cursor.moveToFirst()) {
        _result = new VideoHistory();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.setCourseId(_cursor.getString(_cursorIndexOfCourseId));
        _result.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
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
