/*
 * Declares the database's nine DAO getters, one per record kind: downloads, courses, the XiMa
 * records, audio and video history, screen capture settings, learning progress, logs and offline
 * records. The business classes in this package reach each table through these getters on the
 * object CommonDatabaseHelper.getInstance returns.
 */
package com.huawei.common.library.db;

import androidx.room.RoomDatabase;

import com.huawei.common.library.db.dao.AudioRecordDao;
import com.huawei.common.library.db.dao.CourseRecordDao;
import com.huawei.common.library.db.dao.DownloadRecordDao;
import com.huawei.common.library.db.dao.LearningRecordDao;
import com.huawei.common.library.db.dao.LogRecordDao;
import com.huawei.common.library.db.dao.OfflineRecordDao;
import com.huawei.common.library.db.dao.ScreenCaptureDao;
import com.huawei.common.library.db.dao.VideoRecordDao;
import com.huawei.common.library.db.dao.XiMaRecordDao;

/**
 * Abstract, so a concrete subclass must supply every getter; nothing here builds or opens the
 * database.
 */
public abstract class CommonDatabase extends RoomDatabase {
    /**
     * 获取下载记录的DownloadRecordDao
     *
     * @return 下载记录的Dao
     */
    public abstract DownloadRecordDao recordDao();

    /**
     * 获取课程记录的CourseRecordDao
     *
     * @return 课程记录的Dao
     */
    public abstract CourseRecordDao courseRecordDao();

    /**
     * 获取喜玛拉雅Dao
     *
     * @return 喜玛拉雅Dao
     */
    public abstract XiMaRecordDao xiMaRecordDao();

    /**
     * 获取音频记录的Dao
     *
     * @return 音频记录的Dao
     */
    public abstract AudioRecordDao audioRecordDao();

    /**
     * 获取视频记录的Dao
     *
     * @return 视频记录的Dao
     */
    public abstract VideoRecordDao videoRecordDao();

    public abstract ScreenCaptureDao screenCaptureDao();

    public abstract LearningRecordDao learningRecordDao();

    public abstract LogRecordDao logRecordDao();

    public abstract OfflineRecordDao offlineRecordDao();
}
