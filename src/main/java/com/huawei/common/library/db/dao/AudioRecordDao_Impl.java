/*
 * Implements AudioRecordDao on Room for the audiohistory table. Three adapters, built once in the
 * constructor, hold the INSERT, DELETE and UPDATE statements and bind an AudioHistory to them;
 * each write method wraps its adapter call in a transaction. The three reads bind their arguments
 * into a pooled RoomSQLiteQuery, run it through DBUtil.query and map each cursor row with readRow.
 * The two single-row reads share querySingle. Every call runs synchronously on the calling thread
 * after Room's suspending-transaction check.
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

import com.huawei.common.library.db.entity.AudioHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the audiohistory table. Each write runs in its own transaction, so an exception
 * thrown during that write rolls it back.
 */
public final class AudioRecordDao_Impl implements AudioRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AudioHistory> __insertionAdapterOfAudioHistory;

  private final EntityDeletionOrUpdateAdapter<AudioHistory> __deletionAdapterOfAudioHistory;

  private final EntityDeletionOrUpdateAdapter<AudioHistory> __updateAdapterOfAudioHistory;

  /**
   * Each adapter keeps its statement and reuses it for every call on this database.
   */
  public AudioRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioHistory = new EntityInsertionAdapter<AudioHistory>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL through nullif, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `audiohistory` (`id`,`course_id`,`audio_id`,`username`,`last_play_time`,`last_access_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioHistory value) {
        // A non-zero id is inserted as given. For example, with id 7 and a row 7 already present,
        // OR ABORT raises a constraint error, and insertRecord leaves before
        // setTransactionSuccessful.
        stmt.bindLong(1, value.id);
        // Null strings go through bindNull, because bindString does not take null.
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCourseId());
        }
        if (value.getAudioId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAudioId());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsername());
        }
        // Both times are primitive longs, so they are always bound and never NULL; an AudioHistory
        // whose times were never set stores 0.
        stmt.bindLong(5, value.getLastPlayTime());
        stmt.bindLong(6, value.getLastAccessTime());
      }
    };
    this.__deletionAdapterOfAudioHistory = new EntityDeletionOrUpdateAdapter<AudioHistory>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id only, so the other fields of the passed object are ignored. An id
        // with no row deletes nothing and raises no error.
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
        // Parameters 1 and 7 carry the same id, so the key is set to itself. The update rewrites
        // every other column of the matching row, and an id with no row changes nothing.
        return "UPDATE OR ABORT `audiohistory` SET `id` = ?,`course_id` = ?,`audio_id` = ?,`username` = ?,`last_play_time` = ?,`last_access_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioHistory value) {
        stmt.bindLong(1, value.id);
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCourseId());
        }
        if (value.getAudioId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAudioId());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsername());
        }
        stmt.bindLong(5, value.getLastPlayTime());
        stmt.bindLong(6, value.getLastAccessTime());
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insertRecord(AudioHistory audioHistory) {
    // Room's check that this blocking call is not made from inside a coroutine-based transaction;
    // Room rejects such a call with an exception.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioHistory.insert(audioHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletRecord(AudioHistory audioHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAudioHistory.handle(audioHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(AudioHistory audioHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAudioHistory.handle(audioHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AudioHistory getAudioRecord(String audioId, String userName) {
    // With several rows for the same audio and user, limit 1 returns whichever row SQLite yields
    // first, because the query has no order by.
    final String _sql = "SELECT * FROM audiohistory WHERE audio_id = ? AND username = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL, and "= NULL" is never true in SQL. So a null audioId or
    // userName finds no row, and the method returns null.
    if (audioId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, audioId);
    }
    _argIndex = 2;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    // querySingle releases the statement, so _statement must not be used after this call.
    return querySingle(_statement);
  }

  @Override
  public AudioHistory getLatestAudioRecord(String userName, String courseId) {
    // The audio of the course accessed last comes first.
    final String _sql = "SELECT * FROM audiohistory WHERE username = ? AND course_id = ? order by last_access_time desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    return querySingle(_statement);
  }

  @Override
  public List<AudioHistory> getLatestAudioRecords(String userName) {
    // Rows come with the newest access first. A user with no rows gets an empty list, never null.
    final String _sql = "SELECT * FROM audiohistory WHERE username = ? order by last_access_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor first, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front, so it is not resized while rows are added.
      final List<AudioHistory> _result = new ArrayList<AudioHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readRow(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed before release returns the statement to Room's pool. Both steps run
      // even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Takes ownership of a bound statement: it runs the statement, maps at most the first row and
   * releases the statement in every case.
   */
  private AudioHistory querySingle(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No matching row gives null.
      return _cursor.moveToFirst() ? readRow(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps the row the cursor is on. Each column is looked up by name, so the column order of SELECT
   * * does not matter. A missing column makes getColumnIndexOrThrow throw
   * IllegalArgumentException.
   */
  private static AudioHistory readRow(Cursor _cursor) {
    final AudioHistory _item = new AudioHistory();
    _item.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
    _item.setCourseId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "course_id")));
    _item.setAudioId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id")));
    _item.setUsername(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "username")));
    _item.setLastPlayTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_time")));
    _item.setLastAccessTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "last_access_time")));
    return _item;
  }
}
