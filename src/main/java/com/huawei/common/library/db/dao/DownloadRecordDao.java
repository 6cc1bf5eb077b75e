package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.DownloadItem;

import java.util.List;

public interface DownloadRecordDao {

    /**
     * Every lookup here is scoped by userName as well as its own key.
     */
    List<DownloadItem> getRecords(String courseId, String userName);

    /**
     * Records of the user whose status differs from downloadStatus.
     */
    List<DownloadItem> getUnCompleteRecords(String userName, String downloadStatus);

    DownloadItem getRecord(int id, String userName);

    DownloadItem getRecordByResourceId(String resourceId, String userName);

    /**
     * Takes a type and a status filter and returns a count, not the matching records.
     */
    int getCompleteCourseAudioCount(String courseId, String userName, String resourceType, String downloadStatus);

    /**
     * Number of the user's records in downloadStatus.
     */
    int getResourceCount(String userName, String downloadStatus);

    List<DownloadItem> getDownloadList(String courseId, String userName, String resourceType, String downloadStatus);

    void insertRecord(DownloadItem downloadItem);

    void deleteRecord(DownloadItem record);

    void updateRecord(DownloadItem record);
}
