/*
 * Declares operations on DownloadItem records scoped by user name. They cover lookups by course,
 * by numeric id and by resource id, a count by course and two type strings, and insert, delete and
 * update.
 */
package com.ralmeren.module.db.dao;

import com.huawei.common.library.db.entity.DownloadItem;

import java.util.List;

public interface DownloadRecordDao  {

    List<DownloadItem> getRecords(String courseID, String userName);

    List<DownloadItem> getUnCompleteRecords(String courseID, String userName);

    DownloadItem getRecord(int id, String userName);

    DownloadItem getRecordByResourceId(String resourceId, String userName);

    int getCompleteCourseAudioCount(String courseID, String userName, String type, String type2);

    void insertRecord(DownloadItem downloadItem);

    void deleteRecord(DownloadItem record);

    void updateRecord(DownloadItem record);


}
