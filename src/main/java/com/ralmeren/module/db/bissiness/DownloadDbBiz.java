/*
 * Thin query layer over the shared database. Each method gets the singleton helper for the
 * application context and calls a DAO with the current user's name from LoginPrefs, so all rows
 * are scoped to the logged-in user. Course-level records come from the course record DAO, and
 * per-item download records come from the record DAO.
 */
package com.ralmeren.module.db.bissiness;

import com.ralmeren.base.BaseApplication;
import com.ralmeren.constants.LoginPrefs;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.CourseItem;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.db.entity.DownloadStatus;

import java.util.List;

public class DownloadDbBiz {

    public static List<CourseItem> getCourseRecords() {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(BaseApplication.getApplication())
                .courseRecordDao().getCourseRecords(username);
    }

    public static CourseItem getCourseRecord(String courseId) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(BaseApplication.getApplication())
                .courseRecordDao().getCourseRecord(courseId, username);
    }

    /**
     * 获取当前课程下完成的音频条数
     */
    private static int getCompleteCourseAudioCount(String courseId) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(BaseApplication.getApplication())
                .recordDao().getCompleteCourseAudioCount(courseId, username, "audio", DownloadStatus.STATUS_COMPLETE);
    }

    /**
     * This overload stores the completed audio count in the given item and returns the same
     * instance, so it can be used directly as a mapping step. courseItem must not be null.
     */
    public static CourseItem getCompleteCourseAudioCount(CourseItem courseItem) {
        int completeCount = getCompleteCourseAudioCount(courseItem.getCourseId());
        courseItem.setCompleteAudioCount(completeCount);
        return courseItem;
    }

    public static List<DownloadItem> getRecords(String courseId) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(BaseApplication.getApplication())
                .recordDao().getRecords(courseId, username);
    }

    public static List<DownloadItem> getUnCompleteRecords() {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(BaseApplication.getApplication())
                .recordDao().getUnCompleteRecords(username, DownloadStatus.STATUS_COMPLETE);
    }

    /**
     * Package-private lookup by row id for DownloadRecordUtil, whose callers check the result for
     * null before using it.
     */
    static DownloadItem getRecord(int id) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(BaseApplication.getApplication())
                .recordDao().getRecord(id, username);
    }

    /**
     * The name is read on every call, so after the user switches, the next query uses the new name
     * without any cached state.
     */
    public static String getUserName() {
        return LoginPrefs.getInstance().getUsername();
    }
}
