package com.huawei.common.library.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.common.library.db.entity.AudioHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the audiohistory table, in the form of the other hand-written DAOs.
 */
public final class AudioRecordDao_Impl implements AudioRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AudioHistory> __insertionAdapterOfAudioHistory;

  private final EntityDeletionOrUpdateAdapter<AudioHistory> __deletionAdapterOfAudioHistory;

  private final EntityDeletionOrUpdateAdapter<AudioHistory> __updateAdapterOfAudioHistory;

  public AudioRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioHistory = new EntityInsertionAdapter<AudioHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `audiohistory` (`id`,`course_id`,`audio_id`,`username`,`last_play_time`,`last_access_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioHistory value) {
        stmt.bindLong(1, value.id);
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfAudioHistory = new EntityDeletionOrUpdateAdapter<AudioHistory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `audiohistory` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioHistory value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAudioHistory = new EntityDeletionOrUpdateAdapter<AudioHistory>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `audiohistory` SET `id` = ?,`course_id` = ?,`audio_id` = ?,`username` = ?,`last_play_time` = ?,`last_access_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioHistory value) {
        stmt.bindLong(1, value.id);
        bindColumns(stmt, value);
        stmt.bindLong(7, value.id);
      }
    };
  }

  /**
   * Binds placeholders 2 to 6: course_id, audio_id, username, last_play_time, last_access_time.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, AudioHistory value) {
    bindText(stmt, 2, value.getCourseId());
    bindText(stmt, 3, value.getAudioId());
    bindText(stmt, 4, value.getUsername());
    stmt.bindLong(5, value.getLastPlayTime());
    stmt.bindLong(6, value.getLastAccessTime());
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String text) {
    if (text == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, text);
    }
  }

  private static void bindText(RoomSQLiteQuery statement, int index, String text) {
    if (text == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, text);
    }
  }

  @Override
  public void insertRecord(AudioHistory record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioHistory.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletRecord(AudioHistory record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAudioHistory.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(AudioHistory record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAudioHistory.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AudioHistory getAudioRecord(String audioId, String username) {
    final String _sql = "SELECT * FROM audiohistory WHERE audio_id = ? AND username = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindText(_statement, 1, audioId);
    bindText(_statement, 2, username);
    return querySingle(_statement);
  }

  @Override
  public AudioHistory getLatestAudioRecord(String username, String courseId) {
    final String _sql = "SELECT * FROM audiohistory WHERE username = ? AND course_id = ? order by last_access_time desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindText(_statement, 1, username);
    bindText(_statement, 2, courseId);
    return querySingle(_statement);
  }

  @Override
  public List<AudioHistory> getLatestAudioRecords(String username) {
    final String _sql = "SELECT * FROM audiohistory WHERE username = ? order by last_access_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, username);
    return queryList(_statement);
  }

  private AudioHistory querySingle(RoomSQLiteQuery _statement) {
    List<AudioHistory> list = queryList(_statement);
    return list.isEmpty() ? null : list.get(0);
  }

  private List<AudioHistory> queryList(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_time");
      final int _cursorIndexOfLastAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_access_time");
      final List<AudioHistory> _result = new ArrayList<AudioHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AudioHistory _item = new AudioHistory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setCourseId(_cursor.getString(_cursorIndexOfCourseId));
        _item.setAudioId(_cursor.getString(_cursorIndexOfAudioId));
        _item.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _item.setLastPlayTime(_cursor.getLong(_cursorIndexOfLastPlayTime));
        _item.setLastAccessTime(_cursor.getLong(_cursorIndexOfLastAccessTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
