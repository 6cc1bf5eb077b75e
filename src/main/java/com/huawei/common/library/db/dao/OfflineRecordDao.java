package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.OfflineRecord;

/**
 * Persistence for offline_record rows. getRecord returns null when no row matches both the user
 * and the course.
 */
public interface OfflineRecordDao {

    /**
     * Insert data
     *
     * @param record data
     */
    void insertRecord(OfflineRecord record);

    /**
     * Update data
     *
     * @param record data
     */
    void updateRecord(OfflineRecord record);

    /**
     * Query a piece of data
     *
     * @param userId   userId
     * @param courseId courseId
     * @return data OfflineRecord
     */
    OfflineRecord getRecord(String userId, String courseId);
}
