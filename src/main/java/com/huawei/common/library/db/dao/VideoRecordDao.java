package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.VideoHistory;

import java.util.List;

/**
 * @Description: Video interface
 */
public interface VideoRecordDao {

    /**
     * Insert data
     *
     * @param record data
     */
    void insertRecord(VideoHistory record);

    /**
     * Delete data
     *
     * @param record data
     */
    void deletRecord(VideoHistory record);

    /**
     * Delete data
     *
     * @param record data
     */
    void deleteRecords(List<VideoHistory> record);

    /**
     * Update data
     *
     * @param record data
     */
    void updateRecord(VideoHistory record);

    /**
     * Get a user's video records
     *
     * @param account w3 account
     * @param videoId videoId
     * @param blockId blockId
     * @return VideoHistory
     */
    VideoHistory getVideoRecord(String account, String videoId, String blockId);

    /**
     * Query the latest video records of the user
     *
     * @param account w3 account
     * @return List<VideoHistory>
     */
    List<VideoHistory> getLatestVideoRecords(String account);
}
