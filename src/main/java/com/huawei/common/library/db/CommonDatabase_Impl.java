/*
 * Backs CommonDatabase with a Room implementation that owns nine record tables: it builds the
 * SQLite open helper, sets up change tracking, wipes rows on request and hands out one DAO object
 * per table group. Room calls createOpenHelper with its configuration, and the returned helper
 * drives the delegate's callbacks. createAllTables builds a fresh file, onValidateSchema checks an
 * existing one, and onOpen stores the database and starts the invalidation tracker. The same nine
 * table names appear in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means editing every
 * one of those lists. The DAO getters share the instance monitor and the volatile cache fields.
 */
package com.huawei.common.library.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.huawei.common.library.db.dao.AudioRecordDao;
import com.huawei.common.library.db.dao.AudioRecordDao_Impl;
import com.huawei.common.library.db.dao.CourseRecordDao;
import com.huawei.common.library.db.dao.CourseRecordDao_Impl;
import com.huawei.common.library.db.dao.DownloadRecordDao;
import com.huawei.common.library.db.dao.DownloadRecordDao_Impl;
import com.huawei.common.library.db.dao.LearningRecordDao;
import com.huawei.common.library.db.dao.LearningRecordDao_Impl;
import com.huawei.common.library.db.dao.LogRecordDao;
import com.huawei.common.library.db.dao.LogRecordDao_Impl;
import com.huawei.common.library.db.dao.OfflineRecordDao;
import com.huawei.common.library.db.dao.OfflineRecordDao_Impl;
import com.huawei.common.library.db.dao.ScreenCaptureDao;
import com.huawei.common.library.db.dao.ScreenCaptureDao_Impl;
import com.huawei.common.library.db.dao.VideoRecordDao;
import com.huawei.common.library.db.dao.VideoRecordDao_Impl;
import com.huawei.common.library.db.dao.XiMaRecordDao;
import com.huawei.common.library.db.dao.XiMaRecordDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Unchecked and deprecation warnings are silenced for the whole class, so a new use of a
 * deprecated Room API in this file will not be flagged either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommonDatabase_Impl extends CommonDatabase {
  // Each DAO field starts null and is set at most once by its getter while holding the instance
  // lock. Volatile lets the getter's first, unlocked read see a fully built object that another
  // thread published.
  private volatile VideoRecordDao _videoRecordDao;

  // Cached by audioRecordDao(), under the same rule as the field above.
  private volatile AudioRecordDao _audioRecordDao;

  private volatile LogRecordDao _logRecordDao;

  private volatile ScreenCaptureDao _screenCaptureDao;

  // Filled by recordDao(), not by a getter named after the field.
  private volatile DownloadRecordDao _downloadRecordDao;

  private volatile CourseRecordDao _courseRecordDao;

  private volatile LearningRecordDao _learningRecordDao;

  private volatile OfflineRecordDao _offlineRecordDao;

  // Cached by the last getter in the class; it is the only DAO over an indexed table.
  private volatile XiMaRecordDao _xiMaRecordDao;

  // Returns a helper that has not touched the file yet; the callbacks below run when the helper
  // opens the database. The result comes from the factory Room was configured with, not from a
  // fixed SQLite class.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed to the delegate is the schema version; RoomOpenHelper compares it with the
    // version stored in the file to choose between creating and migrating. The first hash string
    // passed after the delegate is the same literal this code writes into room_master_table. The
    // open check compares that stored value with it, so changing the schema means updating both
    // places together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Runs on an empty database and again after dropAllTables during a destructive migration.
      // Every statement uses IF NOT EXISTS, so a table that is already present is left alone
      // rather than causing an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only id and last_play_time are NOT NULL and the text columns accept null;
        // onValidateSchema expects exactly this nullability, so changing a constraint here without
        // changing it there fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `videohistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` TEXT, `video_id` TEXT, `username` TEXT, `last_play_time` INTEGER NOT NULL)");
        // Same layout as the video table plus last_access_time, which is also NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audiohistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` TEXT, `audio_id` TEXT, `username` TEXT, `last_play_time` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analyticloginfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `create_time` INTEGER NOT NULL, `w3_account` TEXT, `log_info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `screencapture` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` TEXT, `enable` INTEGER NOT NULL)");
        // Unlike most tables here, the key has no AUTOINCREMENT keyword. SQLite therefore gives no
        // guarantee that ids of deleted rows are never handed out again, and ids supplied on
        // insert are stored as given.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloadrecord` (`id` INTEGER NOT NULL, `resource_id` TEXT, `url` TEXT, `download_id` TEXT, `path` TEXT, `item_name` TEXT, `course_id` TEXT, `download_status` TEXT, `add_time` INTEGER NOT NULL, `total_count` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `resource_time` TEXT, `mobile_rank` INTEGER NOT NULL, `resource_type` TEXT, `username` TEXT, `block_key` TEXT, `parent_id` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `courserecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` TEXT, `course_name` TEXT, `course_cover` TEXT, `complet_count` INTEGER NOT NULL, `type` TEXT, `username` TEXT)");
        // This table and the two after it name their key uid rather than id; the validation maps
        // are keyed the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `learningrecords` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `course_id` TEXT, `unit_id` TEXT, `block_id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_record` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `course_id` TEXT, `resource_id` TEXT)");
        // The two INTEGER columns at the end lack NOT NULL, so they may hold null, unlike every
        // other INTEGER column in the schema apart from the keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ximalaya` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `course_id` TEXT, `course_name` TEXT, `course_cover` TEXT, `audio_id` TEXT, `audio_name` TEXT, `audio_url` TEXT, `audio_duration` INTEGER, `audio_offset` INTEGER)");
        // The composite index lists user_id before course_id. Validation expects this exact name,
        // order and non-unique flag, so renaming or reordering it here alone makes opening fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_query` ON `ximalaya` (`user_id`, `course_id`)");
        // Room's bookkeeping table is created with the user tables but is not in the drop or clear
        // lists, so it survives both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed key keeps a single row no matter how often creation runs;
        // the stored string is what the open check compares against the delegate's first hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4fd461a5a066a87afb985f2742fa4b02')");
      }

      // Drops only the nine user tables, in the same order they were created; room_master_table is
      // kept. Callbacks are told afterwards, once the data is already gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `videohistory`");
        _db.execSQL("DROP TABLE IF EXISTS `audiohistory`");
        _db.execSQL("DROP TABLE IF EXISTS `analyticloginfo`");
        _db.execSQL("DROP TABLE IF EXISTS `screencapture`");
        _db.execSQL("DROP TABLE IF EXISTS `downloadrecord`");
        _db.execSQL("DROP TABLE IF EXISTS `courserecord`");
        _db.execSQL("DROP TABLE IF EXISTS `learningrecords`");
        _db.execSQL("DROP TABLE IF EXISTS `offline_record`");
        _db.execSQL("DROP TABLE IF EXISTS `ximalaya`");
        // mCallbacks is null when no callbacks were registered. The loop reads the size once and
        // calls each callback in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables has built the schema, so callbacks may already write to the new
      // tables.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters: the database reference is stored first, tracking is started on it next,
      // and only then are callbacks told the database is open.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored in the shared field so that later Room calls on this instance use this open
        // connection.
        mDatabase = _db;
        // Sets up change tracking for the tables listed in createInvalidationTracker; the
        // callbacks after it can rely on tracking being ready.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. dropFtsSyncTriggers removes Room's FTS sync triggers; this
      // schema creates none, so it has nothing of its own to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because the schema has no FTS tables whose triggers would need rebuilding after
      // a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the live tables one by one against the expected layout and returns at the first
      // mismatch, so later tables are not checked in that run. A false result carries a message
      // with the expected and found table info, and RoomOpenHelper refuses to open the database
      // with it.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The map capacity equals the column count. The Column arguments are name, type, notNull,
        // primary-key position, default and origin. For example, id is (true, 1) as the sole key
        // column, and course_id is (false, 0) as a nullable non-key column.
        final HashMap<String, TableInfo.Column> _columnsVideohistory = new HashMap<String, TableInfo.Column>(5);
        _columnsVideohistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideohistory.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideohistory.put("video_id", new TableInfo.Column("video_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideohistory.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideohistory.put("last_play_time", new TableInfo.Column("last_play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so the live table must have no foreign keys and no indices either;
        // adding an index in createAllTables alone would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideohistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideohistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideohistory = new TableInfo("videohistory", _columnsVideohistory, _foreignKeysVideohistory, _indicesVideohistory);
        // Reads the actual column, key and index layout from the opened database, to be compared
        // with the expected TableInfo.
        final TableInfo _existingVideohistory = TableInfo.read(_db, "videohistory");
        if (! _infoVideohistory.equals(_existingVideohistory)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts for comparison.
          return new RoomOpenHelper.ValidationResult(false, "videohistory(com.huawei.common.library.db.entity.VideoHistory).\n"
                  + " Expected:\n" + _infoVideohistory + "\n"
                  + " Found:\n" + _existingVideohistory);
        }
        // Six columns: the video layout plus last_access_time, which must be NOT NULL to match.
        final HashMap<String, TableInfo.Column> _columnsAudiohistory = new HashMap<String, TableInfo.Column>(6);
        _columnsAudiohistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudiohistory.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudiohistory.put("audio_id", new TableInfo.Column("audio_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudiohistory.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudiohistory.put("last_play_time", new TableInfo.Column("last_play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudiohistory.put("last_access_time", new TableInfo.Column("last_access_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudiohistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudiohistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudiohistory = new TableInfo("audiohistory", _columnsAudiohistory, _foreignKeysAudiohistory, _indicesAudiohistory);
        final TableInfo _existingAudiohistory = TableInfo.read(_db, "audiohistory");
        if (! _infoAudiohistory.equals(_existingAudiohistory)) {
          return new RoomOpenHelper.ValidationResult(false, "audiohistory(com.huawei.common.library.db.entity.AudioHistory).\n"
                  + " Expected:\n" + _infoAudiohistory + "\n"
                  + " Found:\n" + _existingAudiohistory);
        }
        // The only INTEGER column besides the key here is create_time, and it is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAnalyticloginfo = new HashMap<String, TableInfo.Column>(4);
        _columnsAnalyticloginfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticloginfo.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticloginfo.put("w3_account", new TableInfo.Column("w3_account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticloginfo.put("log_info", new TableInfo.Column("log_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticloginfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticloginfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticloginfo = new TableInfo("analyticloginfo", _columnsAnalyticloginfo, _foreignKeysAnalyticloginfo, _indicesAnalyticloginfo);
        final TableInfo _existingAnalyticloginfo = TableInfo.read(_db, "analyticloginfo");
        if (! _infoAnalyticloginfo.equals(_existingAnalyticloginfo)) {
          return new RoomOpenHelper.ValidationResult(false, "analyticloginfo(com.huawei.common.library.db.entity.EdxAnalyticsLogInfo).\n"
                  + " Expected:\n" + _infoAnalyticloginfo + "\n"
                  + " Found:\n" + _existingAnalyticloginfo);
        }
        // Three columns; enable is NOT NULL, matching the create statement.
        final HashMap<String, TableInfo.Column> _columnsScreencapture = new HashMap<String, TableInfo.Column>(3);
        _columnsScreencapture.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreencapture.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreencapture.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScreencapture = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScreencapture = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScreencapture = new TableInfo("screencapture", _columnsScreencapture, _foreignKeysScreencapture, _indicesScreencapture);
        final TableInfo _existingScreencapture = TableInfo.read(_db, "screencapture");
        if (! _infoScreencapture.equals(_existingScreencapture)) {
          return new RoomOpenHelper.ValidationResult(false, "screencapture(com.huawei.common.library.db.entity.ScreenCapture).\n"
                  + " Expected:\n" + _infoScreencapture + "\n"
                  + " Found:\n" + _existingScreencapture);
        }
        // Seventeen columns, the widest table. Five INTEGER columns (id, add_time, total_count,
        // file_size, mobile_rank) are NOT NULL; every TEXT column is nullable.
        final HashMap<String, TableInfo.Column> _columnsDownloadrecord = new HashMap<String, TableInfo.Column>(17);
        _columnsDownloadrecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("resource_id", new TableInfo.Column("resource_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("download_id", new TableInfo.Column("download_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("item_name", new TableInfo.Column("item_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("download_status", new TableInfo.Column("download_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("total_count", new TableInfo.Column("total_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("resource_time", new TableInfo.Column("resource_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("mobile_rank", new TableInfo.Column("mobile_rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("resource_type", new TableInfo.Column("resource_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("block_key", new TableInfo.Column("block_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadrecord.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadrecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadrecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadrecord = new TableInfo("downloadrecord", _columnsDownloadrecord, _foreignKeysDownloadrecord, _indicesDownloadrecord);
        final TableInfo _existingDownloadrecord = TableInfo.read(_db, "downloadrecord");
        if (! _infoDownloadrecord.equals(_existingDownloadrecord)) {
          return new RoomOpenHelper.ValidationResult(false, "downloadrecord(com.huawei.common.library.db.entity.DownloadItem).\n"
                  + " Expected:\n" + _infoDownloadrecord + "\n"
                  + " Found:\n" + _existingDownloadrecord);
        }
        // Seven columns; complet_count is spelled as in the create statement, and only an exact
        // name matches.
        final HashMap<String, TableInfo.Column> _columnsCourserecord = new HashMap<String, TableInfo.Column>(7);
        _columnsCourserecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourserecord.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourserecord.put("course_name", new TableInfo.Column("course_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourserecord.put("course_cover", new TableInfo.Column("course_cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourserecord.put("complet_count", new TableInfo.Column("complet_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourserecord.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourserecord.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourserecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourserecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourserecord = new TableInfo("courserecord", _columnsCourserecord, _foreignKeysCourserecord, _indicesCourserecord);
        final TableInfo _existingCourserecord = TableInfo.read(_db, "courserecord");
        if (! _infoCourserecord.equals(_existingCourserecord)) {
          return new RoomOpenHelper.ValidationResult(false, "courserecord(com.huawei.common.library.db.entity.CourseItem).\n"
                  + " Expected:\n" + _infoCourserecord + "\n"
                  + " Found:\n" + _existingCourserecord);
        }
        // The key column is checked under the name uid with primary-key position 1.
        final HashMap<String, TableInfo.Column> _columnsLearningrecords = new HashMap<String, TableInfo.Column>(5);
        _columnsLearningrecords.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningrecords.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningrecords.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningrecords.put("unit_id", new TableInfo.Column("unit_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningrecords.put("block_id", new TableInfo.Column("block_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLearningrecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLearningrecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLearningrecords = new TableInfo("learningrecords", _columnsLearningrecords, _foreignKeysLearningrecords, _indicesLearningrecords);
        final TableInfo _existingLearningrecords = TableInfo.read(_db, "learningrecords");
        if (! _infoLearningrecords.equals(_existingLearningrecords)) {
          return new RoomOpenHelper.ValidationResult(false, "learningrecords(com.huawei.common.library.db.entity.LearningRecord).\n"
                  + " Expected:\n" + _infoLearningrecords + "\n"
                  + " Found:\n" + _existingLearningrecords);
        }
        // Four columns, keyed by uid like the table before it.
        final HashMap<String, TableInfo.Column> _columnsOfflineRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsOfflineRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineRecord.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineRecord.put("resource_id", new TableInfo.Column("resource_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineRecord = new TableInfo("offline_record", _columnsOfflineRecord, _foreignKeysOfflineRecord, _indicesOfflineRecord);
        final TableInfo _existingOfflineRecord = TableInfo.read(_db, "offline_record");
        if (! _infoOfflineRecord.equals(_existingOfflineRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_record(com.huawei.common.library.db.entity.OfflineRecord).\n"
                  + " Expected:\n" + _infoOfflineRecord + "\n"
                  + " Found:\n" + _existingOfflineRecord);
        }
        // Ten columns; the two INTEGER columns at the end are expected as nullable (false),
        // matching their create statement.
        final HashMap<String, TableInfo.Column> _columnsXimalaya = new HashMap<String, TableInfo.Column>(10);
        _columnsXimalaya.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("course_id", new TableInfo.Column("course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("course_name", new TableInfo.Column("course_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("course_cover", new TableInfo.Column("course_cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("audio_id", new TableInfo.Column("audio_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("audio_name", new TableInfo.Column("audio_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("audio_url", new TableInfo.Column("audio_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("audio_duration", new TableInfo.Column("audio_duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsXimalaya.put("audio_offset", new TableInfo.Column("audio_offset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysXimalaya = new HashSet<TableInfo.ForeignKey>(0);
        // Unlike every other table, one index is expected. It must be non-unique and list user_id
        // then course_id, matching the CREATE INDEX statement.
        final HashSet<TableInfo.Index> _indicesXimalaya = new HashSet<TableInfo.Index>(1);
        _indicesXimalaya.add(new TableInfo.Index("index_query", false, Arrays.asList("user_id", "course_id")));
        final TableInfo _infoXimalaya = new TableInfo("ximalaya", _columnsXimalaya, _foreignKeysXimalaya, _indicesXimalaya);
        final TableInfo _existingXimalaya = TableInfo.read(_db, "ximalaya");
        if (! _infoXimalaya.equals(_existingXimalaya)) {
          return new RoomOpenHelper.ValidationResult(false, "ximalaya(com.huawei.common.library.db.entity.XiMaRecord).\n"
                  + " Expected:\n" + _infoXimalaya + "\n"
                  + " Found:\n" + _existingXimalaya);
        }
        // Reached only after all nine tables matched; a null message goes with success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4fd461a5a066a87afb985f2742fa4b02", "0d3a5b80e570985de79e6671799bf425");
    // Context and file name come from Room's configuration, and the RoomOpenHelper callback built
    // above is attached so that create, open and migrate events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory decides which SQLite helper implementation is used; this method only supplies
    // the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Change tracking covers exactly the nine named tables, with no shadow tables and no views. A
  // table left out of this list would not notify observers when its rows change.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "videohistory","audiohistory","analyticloginfo","screencapture","downloadrecord","courserecord","learningrecords","offline_record","ximalaya");
  }

  // Removes every row from the nine tables but keeps their structure and Room's bookkeeping table.
  // Because DELETE does not reset SQLite's AUTOINCREMENT counters, new ids continue after the old
  // maximum: a table whose last id was 40 gets 41 next, not 1.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine deletes run in one transaction, so either every table is emptied or, if one
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `videohistory`");
      _db.execSQL("DELETE FROM `audiohistory`");
      _db.execSQL("DELETE FROM `analyticloginfo`");
      _db.execSQL("DELETE FROM `screencapture`");
      _db.execSQL("DELETE FROM `downloadrecord`");
      _db.execSQL("DELETE FROM `courserecord`");
      _db.execSQL("DELETE FROM `learningrecords`");
      _db.execSQL("DELETE FROM `offline_record`");
      _db.execSQL("DELETE FROM `ximalaya`");
      // Skipped when a delete throws; endTransaction then rolls back and leaves all rows in place.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, closing the transaction before the file maintenance
      // below.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletes reach the main file; the returned
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, it is
      // still active here and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the unlocked read returns an existing object without locking,
  // and the second check under the lock stops two racing threads from each creating one. Every
  // getter locks on this database instance, so they all share one monitor.
  @Override
  public VideoRecordDao videoRecordDao() {
    // Fast path: once set, the field is never cleared, so later calls return the same object.
    if (_videoRecordDao != null) {
      return _videoRecordDao;
    } else {
      synchronized(this) {
        // Re-read under the lock, because another thread may have filled the field since the check
        // above.
        if(_videoRecordDao == null) {
          _videoRecordDao = new VideoRecordDao_Impl(this);
        }
        // Returned from inside the lock so the caller gets the object this thread either created
        // or found.
        return _videoRecordDao;
      }
    }
  }

  // Same locking pattern as videoRecordDao(), caching into its own field.
  @Override
  public AudioRecordDao audioRecordDao() {
    if (_audioRecordDao != null) {
      return _audioRecordDao;
    } else {
      synchronized(this) {
        if(_audioRecordDao == null) {
          _audioRecordDao = new AudioRecordDao_Impl(this);
        }
        return _audioRecordDao;
      }
    }
  }

  // Same pattern; returns the DAO over the table that createAllTables builds third.
  @Override
  public LogRecordDao logRecordDao() {
    if (_logRecordDao != null) {
      return _logRecordDao;
    } else {
      synchronized(this) {
        if(_logRecordDao == null) {
          _logRecordDao = new LogRecordDao_Impl(this);
        }
        return _logRecordDao;
      }
    }
  }

  // Same pattern, for the DAO over the table with the NOT NULL enable column.
  @Override
  public ScreenCaptureDao screenCaptureDao() {
    if (_screenCaptureDao != null) {
      return _screenCaptureDao;
    } else {
      synchronized(this) {
        if(_screenCaptureDao == null) {
          _screenCaptureDao = new ScreenCaptureDao_Impl(this);
        }
        return _screenCaptureDao;
      }
    }
  }

  // The method name differs from the DAO type, but it fills the same field the type suggests.
  @Override
  public DownloadRecordDao recordDao() {
    if (_downloadRecordDao != null) {
      return _downloadRecordDao;
    } else {
      synchronized(this) {
        if(_downloadRecordDao == null) {
          _downloadRecordDao = new DownloadRecordDao_Impl(this);
        }
        return _downloadRecordDao;
      }
    }
  }

  // Same pattern for the DAO over the table with the complet_count column.
  @Override
  public CourseRecordDao courseRecordDao() {
    if (_courseRecordDao != null) {
      return _courseRecordDao;
    } else {
      synchronized(this) {
        if(_courseRecordDao == null) {
          _courseRecordDao = new CourseRecordDao_Impl(this);
        }
        return _courseRecordDao;
      }
    }
  }

  // Same pattern; the DAO created here works on the table keyed by uid.
  @Override
  public LearningRecordDao learningRecordDao() {
    if (_learningRecordDao != null) {
      return _learningRecordDao;
    } else {
      synchronized(this) {
        if(_learningRecordDao == null) {
          _learningRecordDao = new LearningRecordDao_Impl(this);
        }
        return _learningRecordDao;
      }
    }
  }

  // Same pattern for the DAO over the four-column table keyed by uid.
  @Override
  public OfflineRecordDao offlineRecordDao() {
    if (_offlineRecordDao != null) {
      return _offlineRecordDao;
    } else {
      synchronized(this) {
        if(_offlineRecordDao == null) {
          _offlineRecordDao = new OfflineRecordDao_Impl(this);
        }
        return _offlineRecordDao;
      }
    }
  }

  // Last lazy getter; it follows the same double-checked rule and shares the instance monitor with
  // the others.
  @Override
  public XiMaRecordDao xiMaRecordDao() {
    if (_xiMaRecordDao != null) {
      return _xiMaRecordDao;
    } else {
      synchronized(this) {
        if(_xiMaRecordDao == null) {
          _xiMaRecordDao = new XiMaRecordDao_Impl(this);
        }
        // Returns the cached object; every later call takes the fast path at the top of the
        // method.
        return _xiMaRecordDao;
      }
    }
  }
}
