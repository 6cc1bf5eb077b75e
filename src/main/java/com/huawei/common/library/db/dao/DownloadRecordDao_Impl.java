/*
 * Stores and reads DownloadItem objects in the `downloadrecord` table through Room. The
 * constructor builds three statement adapters once: insert, delete by id, and full-row update.
 * Each public write method runs one adapter inside its own transaction. Each read method binds its
 * filter values to a pooled RoomSQLiteQuery, runs it through DBUtil, and either copies all 17
 * columns of each row into a new DownloadItem or reads a single count. The RoomDatabase handle is
 * the only shared state. Every read path closes its cursor and releases its pooled query in a
 * finally block, even when mapping throws.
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

import com.huawei.common.library.db.entity.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public final class DownloadRecordDao_Impl implements DownloadRecordDao {
    /**
     * Database handle that all three adapters and every query run against. Each public method
     * calls assertNotSuspendingTransaction on it first, so these blocking calls are refused when
     * made from inside a suspending Room transaction.
     */
    private final RoomDatabase __db;
    /**
     * Deletes by `id` alone. The other fields of the passed item play no part in choosing the row.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadItem> __deletionAdapterOfDownloadItem;
    /**
     * Uses INSERT OR ABORT. A row that breaks a table constraint stops the statement and makes
     * insert throw, so insertRecord never reaches setTransactionSuccessful and its transaction is
     * rolled back.
     */
    private final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;
    /**
     * Rewrites every column of the row whose `id` equals the item's id. Its SQL takes 18
     * parameters: 17 column values plus the id in the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadItem> __updateAdapterOfDownloadItem;

    /**
     * Only creates the adapters; nothing is run against the database here. The SQL in each
     * createQuery and the bind indexes in the matching bind must stay in step, because Room binds
     * by position.
     */
    public DownloadRecordDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // Column order here fixes the parameter numbers used in bind below: id is 1,
                // resource_id is 2, and so on up to parent_id at 17. Adding or moving a column
                // means changing this list, both bind methods, the UPDATE text and every read
                // mapping.
                return "INSERT OR ABORT INTO `downloadrecord` (`id`,`resource_id`,`url`,`download_id`,`path`,`item_name`,`course_id`,`download_status`,`add_time`,`total_count`,`file_size`,`resource_time`,`mobile_rank`,`resource_type`,`username`,`block_key`,`parent_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DownloadItem downloadItem) {
                // The id is bound as a number with no null branch, unlike the string fields that
                // follow.
                supportSQLiteStatement.bindLong(1, downloadItem.getId());
                // Each string field gets an explicit null branch because bindString does not
                // accept null. A null field is stored as SQL NULL instead.
                if (downloadItem.getResourceId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, downloadItem.getResourceId());
                }
                if (downloadItem.getUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, downloadItem.getUrl());
                }
                if (downloadItem.getDownloadId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, downloadItem.getDownloadId());
                }
                if (downloadItem.getPath() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, downloadItem.getPath());
                }
                if (downloadItem.getItemName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, downloadItem.getItemName());
                }
                if (downloadItem.getCourseId() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, downloadItem.getCourseId());
                }
                if (downloadItem.getDownloadStatus() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, downloadItem.getDownloadStatus());
                }
                // add_time, total_count and file_size are bound straight as numbers with no null
                // branch. They go to positions 9, 10 and 11, between the download_status and
                // resource_time strings.
                supportSQLiteStatement.bindLong(9, downloadItem.getAdd_time());
                supportSQLiteStatement.bindLong(10, downloadItem.getTotalCount());
                supportSQLiteStatement.bindLong(11, downloadItem.getFileSize());
                if (downloadItem.getResourceTime() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, downloadItem.getResourceTime());
                }
                // mobile_rank sits at position 13, between resource_time and resource_type. It is
                // the main sort key for the list queries further down.
                supportSQLiteStatement.bindLong(13, downloadItem.getMobileRank());
                if (downloadItem.getResourceType() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, downloadItem.getResourceType());
                }
                if (downloadItem.getUserName() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, downloadItem.getUserName());
                }
                if (downloadItem.getBlockKey() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, downloadItem.getBlockKey());
                }
                // parent_id is the last column, at position 17. Any value left unbound would stay
                // NULL in the inserted row.
                if (downloadItem.getParentId() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, downloadItem.getParentId());
                }
            }
        };
        this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // If no row has this id, nothing is deleted and no error is raised. deleteRecord
                // ignores the affected-row count that handle reports.
                return "DELETE FROM `downloadrecord` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DownloadItem downloadItem) {
                // Only parameter 1 is bound, since the DELETE has a single placeholder.
                supportSQLiteStatement.bindLong(1, downloadItem.getId());
            }
        };
        this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // SET includes `id` itself. Because parameter 1 and the WHERE parameter 18 both
                // come from getId, the row keeps its id and only the other 16 columns change.
                return "UPDATE OR ABORT `downloadrecord` SET `id` = ?,`resource_id` = ?,`url` = ?,`download_id` = ?,`path` = ?,`item_name` = ?,`course_id` = ?,`download_status` = ?,`add_time` = ?,`total_count` = ?,`file_size` = ?,`resource_time` = ?,`mobile_rank` = ?,`resource_type` = ?,`username` = ?,`block_key` = ?,`parent_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DownloadItem downloadItem) {
                // Parameters 1 to 17 repeat the insertion binding exactly. Only parameter 18 is
                // new.
                supportSQLiteStatement.bindLong(1, downloadItem.getId());
                if (downloadItem.getResourceId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, downloadItem.getResourceId());
                }
                if (downloadItem.getUrl() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, downloadItem.getUrl());
                }
                if (downloadItem.getDownloadId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, downloadItem.getDownloadId());
                }
                if (downloadItem.getPath() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, downloadItem.getPath());
                }
                if (downloadItem.getItemName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, downloadItem.getItemName());
                }
                if (downloadItem.getCourseId() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, downloadItem.getCourseId());
                }
                if (downloadItem.getDownloadStatus() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, downloadItem.getDownloadStatus());
                }
                supportSQLiteStatement.bindLong(9, downloadItem.getAdd_time());
                supportSQLiteStatement.bindLong(10, downloadItem.getTotalCount());
                supportSQLiteStatement.bindLong(11, downloadItem.getFileSize());
                if (downloadItem.getResourceTime() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, downloadItem.getResourceTime());
                }
                supportSQLiteStatement.bindLong(13, downloadItem.getMobileRank());
                if (downloadItem.getResourceType() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, downloadItem.getResourceType());
                }
                if (downloadItem.getUserName() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, downloadItem.getUserName());
                }
                if (downloadItem.getBlockKey() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, downloadItem.getBlockKey());
                }
                if (downloadItem.getParentId() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, downloadItem.getParentId());
                }
                // Parameter 18 feeds `WHERE id = ?`, which picks the row to update. If no row has
                // this id, the UPDATE changes nothing and no error is raised.
                supportSQLiteStatement.bindLong(18, downloadItem.getId());
            }
        };
    }

    @Override
    public void insertRecord(DownloadItem downloadItem) {
        // Order: assert, begin, run the adapter, mark success, end. endTransaction commits only if
        // setTransactionSuccessful ran. If insert throws, the finally block ends the transaction
        // without that mark, so nothing is kept.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The adapter reuses one compiled INSERT statement and binds this item into it before
            // running it.
            this.__insertionAdapterOfDownloadItem.insert(downloadItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteRecord(DownloadItem downloadItem) {
        // Same transaction pattern as insertRecord. A failure inside handle leaves the table
        // unchanged.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds only the id through the deletion adapter and runs the DELETE.
            this.__deletionAdapterOfDownloadItem.handle(downloadItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateRecord(DownloadItem downloadItem) {
        // Same transaction pattern again. A constraint failure under UPDATE OR ABORT throws out of
        // handle, and the update is not committed.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfDownloadItem.handle(downloadItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<DownloadItem> getRecords(String courseId, String userName) {
        // Both filters use `=`. A null courseId or userName is bound as NULL, which never compares
        // equal, so the list comes back empty. Rows are sorted ascending by mobile_rank, then
        // add_time. For example, rows (rank 2, time 5), (rank 1, time 9) and (rank 1, time 3) come
        // back as (1,3), (1,9), (2,5).
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM downloadrecord WHERE course_id = ? and username= ? order by mobile_rank,add_time", 2);
        if (courseId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, courseId);
        }
        if (userName == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userName);
        }
        // The check runs after binding but before any database access, so a refused call touches
        // nothing.
        this.__db.assertNotSuspendingTransaction();
        // false means the cursor is used directly rather than copied first, and null means the
        // query has no cancellation signal. The cursor must therefore stay open until mapping
        // ends, which the finally block below ensures.
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // All 17 column indexes are looked up once, before the loop, instead of per row.
            // getColumnIndexOrThrow throws if a column is missing from the result, so a schema
            // that lacks a mapped column fails here.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "resource_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "download_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "item_name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "course_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "download_status");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "add_time");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "total_count");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "resource_time");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "mobile_rank");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "resource_type");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "block_key");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "parent_id");
            // Capacity is taken from the row count, so the list never grows while rows are added.
            ArrayList<DownloadItem> arrayList = new ArrayList<>(query.getCount());
            // The cursor starts before the first row, so moveToNext visits every row in SQL order.
            // With no matching rows, the loop never runs and an empty list is returned, never
            // null.
            while (query.moveToNext()) {
                DownloadItem downloadItem = new DownloadItem();
                // Numeric columns are read with getInt or getLong. String columns come back as
                // null where the stored value is NULL, so nulls survive a round trip through the
                // insert binding.
                downloadItem.setId(query.getInt(columnIndexOrThrow));
                downloadItem.setResourceId(query.getString(columnIndexOrThrow2));
                downloadItem.setUrl(query.getString(columnIndexOrThrow3));
                downloadItem.setDownloadId(query.getString(columnIndexOrThrow4));
                downloadItem.setPath(query.getString(columnIndexOrThrow5));
                downloadItem.setItemName(query.getString(columnIndexOrThrow6));
                downloadItem.setCourseId(query.getString(columnIndexOrThrow7));
                downloadItem.setDownloadStatus(query.getString(columnIndexOrThrow8));
                // add_time and file_size are read as long. total_count and mobile_rank are read as
                // int.
                downloadItem.setAdd_time(query.getLong(columnIndexOrThrow9));
                downloadItem.setTotalCount(query.getInt(columnIndexOrThrow10));
                downloadItem.setFileSize(query.getLong(columnIndexOrThrow11));
                downloadItem.setResourceTime(query.getString(columnIndexOrThrow12));
                downloadItem.setMobileRank(query.getInt(columnIndexOrThrow13));
                downloadItem.setResourceType(query.getString(columnIndexOrThrow14));
                downloadItem.setUserName(query.getString(columnIndexOrThrow15));
                downloadItem.setBlockKey(query.getString(columnIndexOrThrow16));
                downloadItem.setParentId(query.getString(columnIndexOrThrow17));
                arrayList.add(downloadItem);
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query goes back to Room's pool. Neither may be used
            // after this point, and the method returns only objects it built itself.
            query.close();
            acquire.release();
        }
    }

    @Override
    public DownloadItem getRecord(int id, String userName) {
        DownloadItem downloadItem;
        // The int id is widened to long for binding. A null userName makes `username= ?` false for
        // every row, so the method returns null.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM downloadrecord WHERE id = ? and username= ?", 2);
        acquire.bindLong(1, id);
        if (userName == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userName);
        }
        // Same pre-access check as in getRecords.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "resource_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "download_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "item_name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "course_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "download_status");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "add_time");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "total_count");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "resource_time");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "mobile_rank");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "resource_type");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "block_key");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "parent_id");
            // Only the first row is read. If several rows share this id and username, the rest are
            // ignored. With no match, the method returns null rather than throwing, so callers
            // must check for null.
            if (query.moveToFirst()) {
                downloadItem = new DownloadItem();
                downloadItem.setId(query.getInt(columnIndexOrThrow));
                downloadItem.setResourceId(query.getString(columnIndexOrThrow2));
                downloadItem.setUrl(query.getString(columnIndexOrThrow3));
                downloadItem.setDownloadId(query.getString(columnIndexOrThrow4));
                downloadItem.setPath(query.getString(columnIndexOrThrow5));
                downloadItem.setItemName(query.getString(columnIndexOrThrow6));
                downloadItem.setCourseId(query.getString(columnIndexOrThrow7));
                downloadItem.setDownloadStatus(query.getString(columnIndexOrThrow8));
                downloadItem.setAdd_time(query.getLong(columnIndexOrThrow9));
                downloadItem.setTotalCount(query.getInt(columnIndexOrThrow10));
                downloadItem.setFileSize(query.getLong(columnIndexOrThrow11));
                downloadItem.setResourceTime(query.getString(columnIndexOrThrow12));
                downloadItem.setMobileRank(query.getInt(columnIndexOrThrow13));
                downloadItem.setResourceType(query.getString(columnIndexOrThrow14));
                downloadItem.setUserName(query.getString(columnIndexOrThrow15));
                downloadItem.setBlockKey(query.getString(columnIndexOrThrow16));
                downloadItem.setParentId(query.getString(columnIndexOrThrow17));
            } else {
                // Reached when the query matches nothing, including when userName is null.
                downloadItem = null;
            }
            return downloadItem;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public DownloadItem getRecordByResourceId(String resourceId, String userName) {
        DownloadItem downloadItem;
        // Nothing here limits resource_id to one row, and the query has no ORDER BY. If several
        // rows match, which one moveToFirst lands on is whatever order SQLite returns.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM downloadrecord WHERE resource_id = ? and username= ?", 2);
        if (resourceId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, resourceId);
        }
        if (userName == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userName);
        }
        // Same pre-access check as in the other reads.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "resource_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "download_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "item_name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "course_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "download_status");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "add_time");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "total_count");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "resource_time");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "mobile_rank");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "resource_type");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "block_key");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "parent_id");
            // Same single-row mapping as getRecord. The fields are copied in the same order as the
            // insertion binding.
            if (query.moveToFirst()) {
                downloadItem = new DownloadItem();
                downloadItem.setId(query.getInt(columnIndexOrThrow));
                downloadItem.setResourceId(query.getString(columnIndexOrThrow2));
                downloadItem.setUrl(query.getString(columnIndexOrThrow3));
                downloadItem.setDownloadId(query.getString(columnIndexOrThrow4));
                downloadItem.setPath(query.getString(columnIndexOrThrow5));
                downloadItem.setItemName(query.getString(columnIndexOrThrow6));
                downloadItem.setCourseId(query.getString(columnIndexOrThrow7));
                downloadItem.setDownloadStatus(query.getString(columnIndexOrThrow8));
                downloadItem.setAdd_time(query.getLong(columnIndexOrThrow9));
                downloadItem.setTotalCount(query.getInt(columnIndexOrThrow10));
                downloadItem.setFileSize(query.getLong(columnIndexOrThrow11));
                downloadItem.setResourceTime(query.getString(columnIndexOrThrow12));
                downloadItem.setMobileRank(query.getInt(columnIndexOrThrow13));
                downloadItem.setResourceType(query.getString(columnIndexOrThrow14));
                downloadItem.setUserName(query.getString(columnIndexOrThrow15));
                downloadItem.setBlockKey(query.getString(columnIndexOrThrow16));
                downloadItem.setParentId(query.getString(columnIndexOrThrow17));
            } else {
                // No matching row, or a null argument, gives null.
                downloadItem = null;
            }
            return downloadItem;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public int getCompleteCourseAudioCount(String courseId, String userName, String resourceType, String downloadStatus) {
        int i;
        // COUNT(resource_type) counts only rows where resource_type is not NULL. The filter
        // `resource_type = ?` already drops such rows, so the result equals the number of matching
        // rows. For example, three rows for the course, user and type, of which two have the given
        // status, give 2. Any null argument gives 0.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(resource_type) FROM downloadrecord WHERE course_id=? AND username= ? AND resource_type = ? AND download_status=?", 4);
        if (courseId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, courseId);
        }
        if (userName == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userName);
        }
        if (resourceType == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, resourceType);
        }
        if (downloadStatus == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, downloadStatus);
        }
        // The assert runs after all four arguments are bound and before the query.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // A COUNT query without GROUP BY returns exactly one row. The else branch is a
            // fallback that yields 0 if no row comes back.
            if (query.moveToFirst()) {
                i = query.getInt(0);
            } else {
                i = 0;
            }
            return i;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<DownloadItem> getUnCompleteRecords(String userName, String downloadStatus) {
        // `!= ?` is never true when either side is NULL. A null downloadStatus therefore returns
        // an empty list. Rows whose stored download_status is NULL are also left out for any
        // argument. The sort matches getRecords: mobile_rank first, then add_time.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM downloadrecord WHERE username=? AND download_status!=? order by mobile_rank,add_time", 2);
        if (userName == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, userName);
        }
        if (downloadStatus == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, downloadStatus);
        }
        // Same pre-access check as in the other reads.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "resource_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "download_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "item_name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "course_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "download_status");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "add_time");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "total_count");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "resource_time");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "mobile_rank");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "resource_type");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "block_key");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "parent_id");
            // An empty result gives an empty list sized zero, never null.
            ArrayList<DownloadItem> arrayList = new ArrayList<>(query.getCount());
            // Each row becomes a new DownloadItem, mapped exactly as in getRecords.
            while (query.moveToNext()) {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(query.getInt(columnIndexOrThrow));
                downloadItem.setResourceId(query.getString(columnIndexOrThrow2));
                downloadItem.setUrl(query.getString(columnIndexOrThrow3));
                downloadItem.setDownloadId(query.getString(columnIndexOrThrow4));
                downloadItem.setPath(query.getString(columnIndexOrThrow5));
                downloadItem.setItemName(query.getString(columnIndexOrThrow6));
                downloadItem.setCourseId(query.getString(columnIndexOrThrow7));
                downloadItem.setDownloadStatus(query.getString(columnIndexOrThrow8));
                downloadItem.setAdd_time(query.getLong(columnIndexOrThrow9));
                downloadItem.setTotalCount(query.getInt(columnIndexOrThrow10));
                downloadItem.setFileSize(query.getLong(columnIndexOrThrow11));
                downloadItem.setResourceTime(query.getString(columnIndexOrThrow12));
                downloadItem.setMobileRank(query.getInt(columnIndexOrThrow13));
                downloadItem.setResourceType(query.getString(columnIndexOrThrow14));
                downloadItem.setUserName(query.getString(columnIndexOrThrow15));
                downloadItem.setBlockKey(query.getString(columnIndexOrThrow16));
                downloadItem.setParentId(query.getString(columnIndexOrThrow17));
                arrayList.add(downloadItem);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public int getResourceCount(String userName, String downloadStatus) {
        int i;
        // COUNT(resource_id) skips rows whose resource_id is NULL, even when user and status
        // match. For example, three matching rows, one of them with a NULL resource_id, return 2.
        // A null argument gives 0.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(resource_id) FROM downloadrecord WHERE username=? AND download_status=?", 2);
        if (userName == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, userName);
        }
        if (downloadStatus == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, downloadStatus);
        }
        // Same pre-access check as in the other reads.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // As with the other count, the aggregate row is always present, so 0 in the else
            // branch is only a fallback.
            if (query.moveToFirst()) {
                i = query.getInt(0);
            } else {
                i = 0;
            }
            return i;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<DownloadItem> getDownloadList(String courseId, String userName, String resourceType, String downloadStatus) {
        // All four filters use `=`, so any null argument yields an empty list. Sorting is by
        // mobile_rank alone. Rows with equal rank come back in whatever order SQLite produces,
        // unlike getRecords, which also sorts by add_time.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM downloadrecord WHERE course_id=? AND username=? AND resource_type=? AND download_status=? order by mobile_rank", 4);
        if (courseId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, courseId);
        }
        if (userName == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userName);
        }
        if (resourceType == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, resourceType);
        }
        if (downloadStatus == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, downloadStatus);
        }
        // Same pre-access check as in the other reads.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "resource_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "download_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "item_name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "course_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "download_status");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "add_time");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "total_count");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "resource_time");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "mobile_rank");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "resource_type");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "block_key");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "parent_id");
            // The count comes from the open cursor, before the loop moves it.
            ArrayList<DownloadItem> arrayList = new ArrayList<>(query.getCount());
            // Rows are mapped field by field in the same column order as the insertion binding. A
            // change to one mapping must be repeated in the other three read methods.
            while (query.moveToNext()) {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(query.getInt(columnIndexOrThrow));
                downloadItem.setResourceId(query.getString(columnIndexOrThrow2));
                downloadItem.setUrl(query.getString(columnIndexOrThrow3));
                downloadItem.setDownloadId(query.getString(columnIndexOrThrow4));
                downloadItem.setPath(query.getString(columnIndexOrThrow5));
                downloadItem.setItemName(query.getString(columnIndexOrThrow6));
                downloadItem.setCourseId(query.getString(columnIndexOrThrow7));
                downloadItem.setDownloadStatus(query.getString(columnIndexOrThrow8));
                downloadItem.setAdd_time(query.getLong(columnIndexOrThrow9));
                downloadItem.setTotalCount(query.getInt(columnIndexOrThrow10));
                downloadItem.setFileSize(query.getLong(columnIndexOrThrow11));
                downloadItem.setResourceTime(query.getString(columnIndexOrThrow12));
                downloadItem.setMobileRank(query.getInt(columnIndexOrThrow13));
                downloadItem.setResourceType(query.getString(columnIndexOrThrow14));
                downloadItem.setUserName(query.getString(columnIndexOrThrow15));
                downloadItem.setBlockKey(query.getString(columnIndexOrThrow16));
                downloadItem.setParentId(query.getString(columnIndexOrThrow17));
                arrayList.add(downloadItem);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
