/*
 * Runs synchronous queries over download and course records, each scoped to the current user name
 * and run on the database instance obtained with the application context. Nothing here switches
 * threads, so each call blocks its caller until the DAO returns. DownloadRecordUtil builds on
 * getRecord, getCourseRecord and getRecords.
 */
package com.huawei.common.library.db.business;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.CourseItem;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.db.entity.DownloadStatus;

import java.util.List;

public class DownloadDbBiz {

    /**
     * 获取所有下载课程
     *
     * @return 课程列表
     */
    public static List<CourseItem> getCourseRecords() {
        // The user name is read on each call, so results follow whichever account is current at
        // that moment.
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication())
                .courseRecordDao().getCourseRecords(username);
    }

    /**
     * 获取我下载的课程
     *
     * @return 课程
     */
    public static CourseItem getCourseRecord(String courseId) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication())
                .courseRecordDao().getCourseRecord(courseId, username);
    }

    /**
     * 下载完成的资源数
     *
     * @return 下载完成的资源数
     */
    public static int getCompletedCount() {
        String username = getUserName();
        // Asks the DAO for this user's resource count, with STATUS_COMPLETE as the status filter.
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication())
                .recordDao().getResourceCount(username, DownloadStatus.STATUS_COMPLETE);
    }

    /**
     * 获取课程的音频下载完成个数
     *
     * @param courseId 课程ID
     * @return 课程的音频下载完成个数
     */
    private static int getCompleteCourseAudioCount(String courseId) {
        String username = getUserName();
        // The resource type is the literal "audio"; it has to match the type text stored on
        // download rows.
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication()).recordDao()
                .getCompleteCourseAudioCount(courseId, username, "audio",
                        DownloadStatus.STATUS_COMPLETE);

    }

    /**
     * 获取课程的音频下载完成个数
     *
     * @param courseItem 课程信息
     * @return 课程的音频下载完成个数
     */
    public static CourseItem getCompleteCourseAudioCount(CourseItem courseItem) {
        // Writes the count into the given item and returns that same object, not a copy; a null
        // item throws NullPointerException.
        int count = getCompleteCourseAudioCount(courseItem.getCourseId());
        courseItem.setCompleteAudioCount(count);
        return courseItem;
    }

    /**
     * 获取下载资源
     *
     * @param courseId 课程ID
     * @return 资源集合
     */
    public static List<DownloadItem> getRecords(String courseId) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication())
                .recordDao().getRecords(courseId, username);
    }

    /**
     * 获取所有未下载完成的资源
     *
     * @return 资源集合
     */
    public static List<DownloadItem> getUnCompleteRecords() {
        String username = getUserName();
        // STATUS_COMPLETE is passed as the status to compare against; which rows count as
        // unfinished is decided by the DAO query.
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication())
                .recordDao()
                .getUnCompleteRecords(username, DownloadStatus.STATUS_COMPLETE);
    }

    /**
     * 获取下载资源根据ID
     *
     * @param id ID
     * @return 资源
     */
    static DownloadItem getRecord(int id) {
        // Package-private lookup by integer id, used by DownloadRecordUtil to fetch a row before
        // changing it.
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication()).recordDao()
                .getRecord(id, username);
    }

    /**
     * Looks the row up by resource id string instead of the integer id.
     */
    public static DownloadItem getRecordByResId(String resId) {
        String username = getUserName();
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication()).recordDao()
                .getRecordByResourceId(resId, username);
    }

    /**
     * 获取用户的唯一ID
     *
     * @return 用户唯一ID
     */
    public static String getUserName() {
        return CAppProxy.INSTANCE.getEnvironment().getUserName();
    }

    /**
     * 获取已下载的视频
     * @param courseId 课程id
     * @return 课程
     */
    public static List<DownloadItem> getDownloadedVideos(String courseId) {
        String username = getUserName();
        // Filters by the literal "video" type and STATUS_COMPLETE for the given course and user.
        return CommonDatabaseHelper.getInstance(CAppProxy.INSTANCE.getApplication())
                .recordDao()
                .getDownloadList(courseId, username, "video",
                        DownloadStatus.STATUS_COMPLETE);
    }
}
