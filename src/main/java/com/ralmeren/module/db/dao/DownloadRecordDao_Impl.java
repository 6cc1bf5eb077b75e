/*
 * Stores, updates and reads download records in the downloadrecord SQLite table through Room,
 * mapping each row to and from a DownloadItem across seventeen columns. The constructor builds
 * three statement adapters over one shared database handle: insert, delete by id, and full-row
 * update by id. Each write method wraps its adapter call in a transaction of its own. Each read
 * method follows the same path: acquire a pooled query, bind arguments in placeholder order, run
 * it, resolve column indexes by name, and copy rows into new DownloadItem objects. The cursor and
 * query are then freed in a finally block. Each read filters on username, and the list reads sort
 * by mobile_rank and then add_time.
 */
package com.ralmeren.module.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.common.library.db.entity.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the DownloadRecordDao contract with hand-bound SQL, so any change to the
 * downloadrecord columns must be made in four places at once: the insert column list, the update
 * SET list, both bind methods, and the per-column reads in each query method.
 */
public final class DownloadRecordDao_Impl implements DownloadRecordDao {
  /**
   * Shared by all three adapters and all query methods; every transaction and cursor in this class
   * runs on this one database.
   */
  private final RoomDatabase __db;

  /**
   * Reused for each insert; the adapter compiles its statement once and rebinds it per call
   * through bind below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDownloadItem;

  /**
   * Deletes by id alone, so only the item's id matters to this adapter and its other fields are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadItem;

  /**
   * Rewrites every column of the row whose id matches the item's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDownloadItem;

  /**
   * The adapters only hold SQL and binding logic here; no statement runs until one of the DAO
   * methods calls insert or handle on them.
   */
  public DownloadRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a DownloadItem to the seventeen placeholders in the exact order of the column list
    // below, so placeholder n always holds column n of that list.
    this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(__db) {
      public String createQuery() {
        // OR ABORT means a constraint violation stops this statement and throws, which in
        // insertRecord skips setTransactionSuccessful so the transaction is rolled back.
        return "INSERT OR ABORT INTO `downloadrecord`(`id`,`resource_id`,`url`,`download_id`,`path`,`item_name`,`course_id`,`download_status`,`add_time`,`total_count`,`file_size`,`resource_time`,`mobile_rank`,`resource_type`,`username`,`block_key`,`parent_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // String fields go through a null check because bindString does not accept null; a null
      // field is stored as SQL NULL instead. For example, an item with url null and path "/a"
      // binds NULL at index 3 and "/a" at index 5.
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        // Index 1 is the id column; the int id is widened to long for bindLong.
        stmt.bindLong(1, value.getId());
        // The same null-or-string pattern repeats for every text column up to index 17.
        if (value.getResourceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResourceId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getDownloadId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadId());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getItemName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemName());
        }
        if (value.getCourseId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCourseId());
        }
        if (value.getDownloadStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadStatus());
        }
        // add_time, total_count and file_size are bound without a null check because their getters
        // return numbers, so these columns are never NULL when written by this adapter.
        stmt.bindLong(9, value.getAdd_time());
        stmt.bindLong(10, value.getTotalCount());
        stmt.bindLong(11, value.getFileSize());
        if (value.getResourceTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getResourceTime());
        }
        // mobile_rank is also bound as a number; it is the first sort key in the list queries, so
        // the value written here decides an item's position in getRecords and
        // getUnCompleteRecords.
        stmt.bindLong(13, value.getMobileRank());
        if (value.getResourceType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getResourceType());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUserName());
        }
        if (value.getBlockKey() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBlockKey());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getParentId());
        }
      }
    };
    // Binds only the id; two items with the same id delete the same row, whatever their other
    // fields hold.
    this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
      public String createQuery() {
        // If no row has the given id, the statement deletes nothing and no error is raised.
        return "DELETE FROM `downloadrecord` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds all seventeen columns and then the id again for the WHERE clause, giving eighteen
    // placeholders in total.
    this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
      public String createQuery() {
        // Because SET and WHERE both take the item's own id, the row keeps its id; an update
        // cannot move a record to a new id through this statement.
        return "UPDATE OR ABORT `downloadrecord` SET `id` = ?,`resource_id` = ?,`url` = ?,`download_id` = ?,`path` = ?,`item_name` = ?,`course_id` = ?,`download_status` = ?,`add_time` = ?,`total_count` = ?,`file_size` = ?,`resource_time` = ?,`mobile_rank` = ?,`resource_type` = ?,`username` = ?,`block_key` = ?,`parent_id` = ? WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        // Indexes 1 to 17 use the same order and null handling as the insert binder, so both
        // binders must stay in step with the column list.
        stmt.bindLong(1, value.getId());
        if (value.getResourceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResourceId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getDownloadId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadId());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getItemName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemName());
        }
        if (value.getCourseId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCourseId());
        }
        if (value.getDownloadStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadStatus());
        }
        stmt.bindLong(9, value.getAdd_time());
        stmt.bindLong(10, value.getTotalCount());
        stmt.bindLong(11, value.getFileSize());
        if (value.getResourceTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getResourceTime());
        }
        stmt.bindLong(13, value.getMobileRank());
        if (value.getResourceType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getResourceType());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUserName());
        }
        if (value.getBlockKey() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBlockKey());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getParentId());
        }
        // Index 18 is the WHERE id; if no row has this id, nothing is updated and no error is
        // raised.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  /**
   * Inserts one item inside its own transaction; a failing insert throws after endTransaction has
   * rolled the work back.
   */
  @Override
  public void insertRecord(DownloadItem DownloadItem) {
    // Order matters: beginTransaction first, then the work, then setTransactionSuccessful, and
    // endTransaction last; a transaction ended without the success mark is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadItem.insert(DownloadItem);
      // Reached only if insert did not throw, so the commit happens only for a fully applied
      // insert.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception alike, so the transaction is always closed and the
      // database is not left inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row matching the item's id inside its own transaction, with the same
   * commit-or-rollback order as insertRecord.
   */
  @Override
  public void deleteRecord(DownloadItem DownloadItem) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, but the count is discarded here, so callers
      // cannot tell whether a row was actually removed.
      __deletionAdapterOfDownloadItem.handle(DownloadItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the row matching the item's id inside its own transaction; as with the delete, the
   * affected-row count from handle is not passed back.
   */
  @Override
  public void updateRecord(DownloadItem DownloadItem) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDownloadItem.handle(DownloadItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every record of one course for one user, never null; with no matches the list is
   * empty.
   */
  @Override
  public List<DownloadItem> getRecords(String courseId, String userName) {
    // Rows sort by mobile_rank and then add_time within equal ranks; for example, rows with (rank
    // 1, time 500), (rank 0, time 900) and (rank 1, time 200) come back as (0, 900), (1, 200), (1,
    // 500).
    final String _sql = "SELECT * FROM downloadrecord WHERE course_id = ? and username= ? order by mobile_rank,add_time";
    // Takes a pooled statement sized for two arguments; it must be handed back with release once
    // the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null courseId binds SQL NULL, and since course_id = NULL is never true in SQL, that call
    // returns an empty list; the same holds for a null userName.
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 2;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    // Runs the query; everything after it sits in try so the cursor and statement are freed even
    // if reading throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow resolves each index once before the loop and throws
      // IllegalArgumentException if a column is absent from the result, so a renamed column fails
      // here rather than reading the wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("course_id");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("total_count");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
      final int _cursorIndexOfResourceTime = _cursor.getColumnIndexOrThrow("resource_time");
      final int _cursorIndexOfMobileRank = _cursor.getColumnIndexOrThrow("mobile_rank");
      final int _cursorIndexOfResourceType = _cursor.getColumnIndexOrThrow("resource_type");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfBlockKey = _cursor.getColumnIndexOrThrow("block_key");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      // Sized by the cursor's row count so the list does not need to grow while rows are added.
      final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row in query order and
      // stops when it returns false.
      while(_cursor.moveToNext()) {
        final DownloadItem _item;
        _item = new DownloadItem();
        final int _tmpId;
        // Numeric columns are read with getInt or getLong; Android's SQLite cursor returns 0 for a
        // NULL there, while getString returns null for a NULL text column.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpResourceId;
        _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
        _item.setResourceId(_tmpResourceId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpDownloadId;
        _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _item.setItemName(_tmpItemName);
        final String _tmpCourseId;
        _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final String _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final long _tmpAdd_time;
        // add_time is read as a long to match the long it was written from; total_count and
        // mobile_rank are read as int.
        _tmpAdd_time = _cursor.getLong(_cursorIndexOfAddTime);
        _item.setAdd_time(_tmpAdd_time);
        final int _tmpTotalCount;
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        _item.setTotalCount(_tmpTotalCount);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpResourceTime;
        _tmpResourceTime = _cursor.getString(_cursorIndexOfResourceTime);
        _item.setResourceTime(_tmpResourceTime);
        final int _tmpMobileRank;
        _tmpMobileRank = _cursor.getInt(_cursorIndexOfMobileRank);
        _item.setMobileRank(_tmpMobileRank);
        final String _tmpResourceType;
        _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        _item.setResourceType(_tmpResourceType);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUsername);
        _item.setUserName(_tmpUserName);
        final String _tmpBlockKey;
        _tmpBlockKey = _cursor.getString(_cursorIndexOfBlockKey);
        _item.setBlockKey(_tmpBlockKey);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        _result.add(_item);
      }
      // The return happens inside try, so the finally block still closes the cursor and releases
      // the statement afterwards.
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and neither may be used after this
      // block.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one record by id for one user; it returns null when nothing matches, so callers must
   * check for null.
   */
  @Override
  public DownloadItem getRecord(int id, String username) {
    final String _sql = "SELECT * FROM downloadrecord WHERE id = ? and username= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // id is an int and is bound directly without a null check; only username can be bound as NULL,
    // and a null username matches no row.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("course_id");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("total_count");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
      final int _cursorIndexOfResourceTime = _cursor.getColumnIndexOrThrow("resource_time");
      final int _cursorIndexOfMobileRank = _cursor.getColumnIndexOrThrow("mobile_rank");
      final int _cursorIndexOfResourceType = _cursor.getColumnIndexOrThrow("resource_type");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfBlockKey = _cursor.getColumnIndexOrThrow("block_key");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final DownloadItem _result;
      // Only the first row is read; if several rows share this id and username, which one comes
      // first is up to SQLite because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new DownloadItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpResourceId;
        _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
        _result.setResourceId(_tmpResourceId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpDownloadId;
        _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _result.setItemName(_tmpItemName);
        final String _tmpCourseId;
        _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.setCourseId(_tmpCourseId);
        final String _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
        _result.setDownloadStatus(_tmpDownloadStatus);
        final long _tmpAdd_time;
        _tmpAdd_time = _cursor.getLong(_cursorIndexOfAddTime);
        _result.setAdd_time(_tmpAdd_time);
        final int _tmpTotalCount;
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        _result.setTotalCount(_tmpTotalCount);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpResourceTime;
        _tmpResourceTime = _cursor.getString(_cursorIndexOfResourceTime);
        _result.setResourceTime(_tmpResourceTime);
        final int _tmpMobileRank;
        _tmpMobileRank = _cursor.getInt(_cursorIndexOfMobileRank);
        _result.setMobileRank(_tmpMobileRank);
        final String _tmpResourceType;
        _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        _result.setResourceType(_tmpResourceType);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUsername);
        _result.setUserName(_tmpUserName);
        final String _tmpBlockKey;
        _tmpBlockKey = _cursor.getString(_cursorIndexOfBlockKey);
        _result.setBlockKey(_tmpBlockKey);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _result.setParentId(_tmpParentId);
      } else {
        // No matching row leaves the result null rather than an empty DownloadItem.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same single-row lookup as getRecord but keyed by resource_id; it returns null when nothing
   * matches, including when either argument is null.
   */
  @Override
  public DownloadItem getRecordByResourceId(String resource_id, String username) {
    // Only the first matching row is returned; with no ORDER BY, the choice among several rows
    // sharing a resource_id and username is up to SQLite.
    final String _sql = "SELECT * FROM downloadrecord WHERE resource_id = ? and username= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (resource_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resource_id);
    }
    _argIndex = 2;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("course_id");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("total_count");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
      final int _cursorIndexOfResourceTime = _cursor.getColumnIndexOrThrow("resource_time");
      final int _cursorIndexOfMobileRank = _cursor.getColumnIndexOrThrow("mobile_rank");
      final int _cursorIndexOfResourceType = _cursor.getColumnIndexOrThrow("resource_type");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfBlockKey = _cursor.getColumnIndexOrThrow("block_key");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final DownloadItem _result;
      // moveToFirst is false on an empty result, which makes the method return null.
      if(_cursor.moveToFirst()) {
        _result = new DownloadItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpResourceId;
        _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
        _result.setResourceId(_tmpResourceId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpDownloadId;
        _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _result.setItemName(_tmpItemName);
        final String _tmpCourseId;
        _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
        _result.setCourseId(_tmpCourseId);
        final String _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
        _result.setDownloadStatus(_tmpDownloadStatus);
        final long _tmpAdd_time;
        _tmpAdd_time = _cursor.getLong(_cursorIndexOfAddTime);
        _result.setAdd_time(_tmpAdd_time);
        final int _tmpTotalCount;
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        _result.setTotalCount(_tmpTotalCount);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpResourceTime;
        _tmpResourceTime = _cursor.getString(_cursorIndexOfResourceTime);
        _result.setResourceTime(_tmpResourceTime);
        final int _tmpMobileRank;
        _tmpMobileRank = _cursor.getInt(_cursorIndexOfMobileRank);
        _result.setMobileRank(_tmpMobileRank);
        final String _tmpResourceType;
        _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        _result.setResourceType(_tmpResourceType);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUsername);
        _result.setUserName(_tmpUserName);
        final String _tmpBlockKey;
        _tmpBlockKey = _cursor.getString(_cursorIndexOfBlockKey);
        _result.setBlockKey(_tmpBlockKey);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _result.setParentId(_tmpParentId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts one user's records in a course that have a given resource type and download status, and
   * returns 0 when there are none.
   */
  @Override
  public int getCompleteCourseAudioCount(String courseId, String username, String resourceType,
      String completeStatus) {
    // COUNT(resource_type) skips NULLs, but the WHERE clause already requires resource_type to
    // equal the argument, so the result equals the number of matching rows; for example, three
    // matching rows give 3.
    final String _sql = "SELECT COUNT(resource_type) FROM downloadrecord WHERE course_id=? AND username= ? AND resource_type = ? AND download_status=?";
    // Four placeholders are bound in SQL order: course id, username, resource type, status. Any
    // null argument binds NULL and makes the count 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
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
    if (resourceType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceType);
    }
    _argIndex = 4;
    if (completeStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, completeStatus);
    }
    // No column lookup is needed because the aggregate result has a single unnamed column, read by
    // position.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT without GROUP BY returns one row even when nothing matches, so this branch normally
      // runs and reads 0 in that case.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column in the result, the count itself.
        _result = _cursor.getInt(0);
      } else {
        // Fallback for an empty cursor, so the method yields 0 instead of reading from a missing
        // row.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one user's records whose status differs from completeStatus, sorted like getRecords,
   * never null.
   */
  @Override
  public List<DownloadItem> getUnCompleteRecords(String username, String completeStatus) {
    // download_status != ? is not true when download_status is NULL, so rows with no status are
    // left out. For example, with completeStatus "done", statuses "done", "waiting" and NULL
    // return only the "waiting" row.
    final String _sql = "SELECT * FROM downloadrecord WHERE username=? AND download_status!=? order by mobile_rank,add_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    // A null completeStatus binds NULL, and since any comparison with NULL is not true, the result
    // is an empty list.
    if (completeStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, completeStatus);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("course_id");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("total_count");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
      final int _cursorIndexOfResourceTime = _cursor.getColumnIndexOrThrow("resource_time");
      final int _cursorIndexOfMobileRank = _cursor.getColumnIndexOrThrow("mobile_rank");
      final int _cursorIndexOfResourceType = _cursor.getColumnIndexOrThrow("resource_type");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfBlockKey = _cursor.getColumnIndexOrThrow("block_key");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      // Same row-to-DownloadItem copy as getRecords; the column order must match the one used
      // there.
      final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadItem _item;
        _item = new DownloadItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpResourceId;
        _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
        _item.setResourceId(_tmpResourceId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpDownloadId;
        _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _item.setItemName(_tmpItemName);
        final String _tmpCourseId;
        _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final String _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final long _tmpAdd_time;
        _tmpAdd_time = _cursor.getLong(_cursorIndexOfAddTime);
        _item.setAdd_time(_tmpAdd_time);
        final int _tmpTotalCount;
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        _item.setTotalCount(_tmpTotalCount);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpResourceTime;
        _tmpResourceTime = _cursor.getString(_cursorIndexOfResourceTime);
        _item.setResourceTime(_tmpResourceTime);
        final int _tmpMobileRank;
        _tmpMobileRank = _cursor.getInt(_cursorIndexOfMobileRank);
        _item.setMobileRank(_tmpMobileRank);
        final String _tmpResourceType;
        _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
        _item.setResourceType(_tmpResourceType);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUsername);
        _item.setUserName(_tmpUserName);
        final String _tmpBlockKey;
        _tmpBlockKey = _cursor.getString(_cursorIndexOfBlockKey);
        _item.setBlockKey(_tmpBlockKey);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        _result.add(_item);
      }
      // Returned from inside try, so the cleanup below still runs.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement here runs on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }
}
