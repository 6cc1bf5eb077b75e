/*
 * Implements CourseRecordDao on a Room database, with prepared-statement adapters for writes and
 * inline SQL for reads. The constructor builds three adapters: insert, delete and update. Each
 * write method runs its adapter inside a transaction on the shared db field. The two read methods
 * bind their arguments, copy each cursor row into a new CourseItem, and then close the cursor and
 * release the statement.
 */
package com.huawei.common.library.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.common.library.db.entity.CourseItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CourseRecordDao_Impl implements CourseRecordDao {
    /**
     * Writes all seven courserecord columns for one CourseItem and is used only by insertRecord.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Matches rows by id alone, so the other fields of the item passed to delete have no effect.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Rewrites every column of the row whose id equals the item's id and is used only by
     * updateRecord.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * All three adapters are tied to the same database that is stored in db, so reads and writes
     * share one connection source.
     */
    public CourseRecordDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new EntityInsertionAdapter<CourseItem>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an item with id 0 stores NULL rather
                // than the literal key 0, while id 5 stores 5. OR ABORT makes a constraint
                // conflict fail this statement.
                return "INSERT OR ABORT INTO `courserecord`(`id`,`course_id`,`course_name`,`course_cover`,`complet_count`,`type`,`username`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseItem value) {
                // Parameter numbers follow the column list: 1 id, 2 course_id, 3 course_name, 4
                // course_cover, 5 complet_count, 6 type, 7 username. Each null string field is
                // bound as SQL NULL.
                stmt.bindLong(1, value.id);
                if (value.getCourseId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCourseId());
                }
                if (value.getCourseName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCourseName());
                }
                if (value.getCourseCover() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCourseCover());
                }
                // The completion count is numeric and bound with no null check, unlike the string
                // fields.
                stmt.bindLong(5, value.getCompletCount());
                if (value.getType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getType());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUserName());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CourseItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `courserecord` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseItem value) {
                // The id is the only bound value; it must be the stored row's id, or nothing is
                // deleted.
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CourseItem>(database) {
            @Override
            public String createQuery() {
                // The last placeholder is the WHERE id. Because id is also set to the same value,
                // the row keeps its key. An item whose id matches no row changes nothing.
                return "UPDATE OR ABORT `courserecord` SET `id` = ?,`course_id` = ?,`course_name` = ?,`course_cover` = ?,`complet_count` = ?,`type` = ?,`username` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseItem value) {
                stmt.bindLong(1, value.id);
                if (value.getCourseId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCourseId());
                }
                if (value.getCourseName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCourseName());
                }
                if (value.getCourseCover() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCourseCover());
                }
                stmt.bindLong(5, value.getCompletCount());
                if (value.getType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getType());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUserName());
                }
                // The same id is bound twice: once as the new column value and once to find the
                // row.
                stmt.bindLong(8, value.id);
            }
        };
    }

    private final RoomDatabase db;

    @Override
    public void insertRecord(CourseItem courseItem) {
        db.beginTransaction();
        try {
            insertionAdapter.insert(courseItem);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(CourseItem record) {
        db.beginTransaction();
        try {
            deletionAdapter.handle(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateRecord(CourseItem record) {
        db.beginTransaction();
        try {
            updateAdapter.handle(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<CourseItem> getCourseRecords(String userName) {
        final String _sql = "SELECT * FROM courserecord WHERE username = ?";
        // The argument count of 1 must match the single placeholder. The statement is released in
        // finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userName);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            // Column indexes are looked up once, before any row is read. A missing column throws
            // here rather than yielding wrong fields.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("course_id");
            final int _cursorIndexOfCourseName = _cursor.getColumnIndexOrThrow("course_name");
            final int _cursorIndexOfCourseCover = _cursor.getColumnIndexOrThrow("course_cover");
            final int _cursorIndexOfCompletCount = _cursor.getColumnIndexOrThrow("complet_count");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
            // The list is sized from the row count. With no rows it stays empty and is never null.
            final List<CourseItem> _result = new ArrayList<CourseItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CourseItem _item;
                _item = new CourseItem();
                // getString yields null for NULL columns, so string fields may come back null; the
                // id and count are read as int.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.setCourseId(_cursor.getString(_cursorIndexOfCourseId));
                _item.setCourseName(_cursor.getString(_cursorIndexOfCourseName));
                _item.setCourseCover(_cursor.getString(_cursorIndexOfCourseCover));
                _item.setCompletCount(_cursor.getInt(_cursorIndexOfCompletCount));
                _item.setType(_cursor.getString(_cursorIndexOfType));
                _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even if mapping throws partway.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CourseItem getCourseRecord(String courseID, String userName) {
        final String _sql = "SELECT * FROM courserecord WHERE course_id = ? AND username = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (courseID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, courseID);
        }
        // The user name goes to the second placeholder, after course_id. A null in either argument
        // leaves the query with no matches.
        _argIndex = 2;
        if (userName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userName);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("course_id");
            final int _cursorIndexOfCourseName = _cursor.getColumnIndexOrThrow("course_name");
            final int _cursorIndexOfCourseCover = _cursor.getColumnIndexOrThrow("course_cover");
            final int _cursorIndexOfCompletCount = _cursor.getColumnIndexOrThrow("complet_count");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("username");
            final CourseItem _result;
            // moveToFirst reads at most one row, so any further matches are ignored.
            if (_cursor.moveToFirst()) {
                _result = new CourseItem();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.setCourseId(_cursor.getString(_cursorIndexOfCourseId));
                _result.setCourseName(_cursor.getString(_cursorIndexOfCourseName));
                _result.setCourseCover(_cursor.getString(_cursorIndexOfCourseCover));
                _result.setCompletCount(_cursor.getInt(_cursorIndexOfCompletCount));
                _result.setType(_cursor.getString(_cursorIndexOfType));
                _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
            } else {
                // Callers must handle null when no row matches, including when either argument was
                // null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
