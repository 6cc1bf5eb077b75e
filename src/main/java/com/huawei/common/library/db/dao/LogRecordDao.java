package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;

import java.util.List;

/**
 * @Description: Log interface
 */
public interface LogRecordDao {

    /**
     * Insert data
     *
     * @param record data
     */
    void insertRecord(EdxAnalyticsLogInfo record);

    /**
     * Delete data
     *
     * @param record data
     */
    void deletRecord(EdxAnalyticsLogInfo record);

    /**
     * Delete data
     *
     * @param record data
     */
    void deleteRecords(List<EdxAnalyticsLogInfo> record);

    /**
     * Update data
     *
     * @param record data
     */
    void updateRecord(EdxAnalyticsLogInfo record);

    /**
     * Get all user logs
     *
     * @return List<EdxAnalyticsLogInfo>
     */
    List<EdxAnalyticsLogInfo> getAllLogs();
}
