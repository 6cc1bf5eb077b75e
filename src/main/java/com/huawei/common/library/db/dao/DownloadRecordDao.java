package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.DownloadItem;

import java.util.List;

public interface DownloadRecordDao {

    void insertRecord(DownloadItem downloadItem);

    void deleteRecord(DownloadItem downloadItem);

    void updateRecord(DownloadItem downloadItem);

    List<DownloadItem> getRecords(String courseId, String userName);

    DownloadItem getRecord(int id, String userName);

    DownloadItem getRecordByResourceId(String resourceId, String userName);

    int getCompleteCourseAudioCount(String courseId, String userName, String resourceType, String downloadStatus);

    List<DownloadItem> getUnCompleteRecords(String userName, String downloadStatus);

    int getResourceCount(String userName, String downloadStatus);

    List<DownloadItem> getDownloadList(String courseId, String userName, String resourceType, String downloadStatus);
}
