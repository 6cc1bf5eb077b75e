/*
 * Keeps analytics log entries in the analyticloginfo table through a Room database. Each entry has
 * an integer id, a create time, an account string and the log text. The constructor builds three
 * adapters: insert, delete by id and update by id. Each write method runs one adapter call inside
 * its own transaction. getAllLogs reads every row back into a new list, ordered by create_time
 * from oldest to newest.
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

import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;

import java.util.ArrayList;
import java.util.List;

public final class LogRecordDao_Impl implements LogRecordDao {
  /**
   * All three adapters are built from this database, and every write and query goes through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EdxAnalyticsLogInfo> __insertionAdapterOfEdxAnalyticsLogInfo;

  private final EntityDeletionOrUpdateAdapter<EdxAnalyticsLogInfo> __deletionAdapterOfEdxAnalyticsLogInfo;

  private final EntityDeletionOrUpdateAdapter<EdxAnalyticsLogInfo> __updateAdapterOfEdxAnalyticsLogInfo;

  public LogRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEdxAnalyticsLogInfo = new EntityInsertionAdapter<EdxAnalyticsLogInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL in the id column; any other id is written as given. OR
        // ABORT turns a constraint clash into an exception.
        return "INSERT OR ABORT INTO `analyticloginfo` (`id`,`create_time`,`w3_account`,`log_info`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EdxAnalyticsLogInfo value) {
        stmt.bindLong(1, value.id);
        // createTime is a primitive long, so it is always bound and never NULL. The value from
        // getW3Count fills the w3_account column.
        stmt.bindLong(2, value.getCreateTime());
        // A null account or log text is bound as SQL NULL, because bindString rejects null.
        if (value.getW3Count() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getW3Count());
        }
        if (value.getLogInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLogInfo());
        }
      }
    };
    this.__deletionAdapterOfEdxAnalyticsLogInfo = new EntityDeletionOrUpdateAdapter<EdxAnalyticsLogInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the passed entry play no part. An entry
        // whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `analyticloginfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EdxAnalyticsLogInfo value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfEdxAnalyticsLogInfo = new EntityDeletionOrUpdateAdapter<EdxAnalyticsLogInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `analyticloginfo` SET `id` = ?,`create_time` = ?,`w3_account` = ?,`log_info` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EdxAnalyticsLogInfo value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getCreateTime());
        if (value.getW3Count() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getW3Count());
        }
        if (value.getLogInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLogInfo());
        }
        // Parameter 5 is the WHERE id, taken from the same field as parameter 1, so the row keeps
        // its key.
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insertRecord(EdxAnalyticsLogInfo record) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful runs first. When the insert throws, the
    // finally block ends the transaction without it, and nothing is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEdxAnalyticsLogInfo.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletRecord(EdxAnalyticsLogInfo record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEdxAnalyticsLogInfo.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecords(List<EdxAnalyticsLogInfo> record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entry inside this one transaction. If any delete
      // throws, none of the deletions are kept. An empty list commits a transaction that changes
      // nothing.
      __deletionAdapterOfEdxAnalyticsLogInfo.handleMultiple(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(EdxAnalyticsLogInfo record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows returned by handle is dropped, so an id that matches no row goes
      // unnoticed.
      __updateAdapterOfEdxAnalyticsLogInfo.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EdxAnalyticsLogInfo> getAllLogs() {
    // There is no WHERE clause, so entries for every account come back. Rows with equal
    // create_time values have no fixed relative order.
    final String _sql = "SELECT * FROM analyticloginfo order by create_time";
    // The 0 means the query has no parameters, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfW3Count = CursorUtil.getColumnIndexOrThrow(_cursor, "w3_account");
      final int _cursorIndexOfLogInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "log_info");
      // The list is sized to the row count up front. An empty table yields an empty list, never
      // null.
      final List<EdxAnalyticsLogInfo> _result = new ArrayList<EdxAnalyticsLogInfo>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one, and the
      // loop stops after the last row.
      while(_cursor.moveToNext()) {
        final EdxAnalyticsLogInfo _item;
        _item = new EdxAnalyticsLogInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // Values are first read into locals and then set through the setters, while id is assigned
        // directly to its field.
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpW3Count;
        _tmpW3Count = _cursor.getString(_cursorIndexOfW3Count);
        _item.setW3Count(_tmpW3Count);
        final String _tmpLogInfo;
        _tmpLogInfo = _cursor.getString(_cursorIndexOfLogInfo);
        _item.setLogInfo(_tmpLogInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool even when building an entry
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
