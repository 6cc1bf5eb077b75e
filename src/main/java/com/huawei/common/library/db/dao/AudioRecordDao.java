package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.AudioHistory;

import java.util.List;

/**
 * @Description: Audio interface
 */
public interface AudioRecordDao {

    /**
     * Insert data
     *
     * @param record data
     */
    void insertRecord(AudioHistory record);

    /**
     * Delete data
     *
     * @param record data
     */
    void deletRecord(AudioHistory record);

    /**
     * Update data
     *
     * @param record data
     */
    void updateRecord(AudioHistory record);

    /**
     * Get a user's record of one audio
     *
     * @param audioId audioId
     * @param userName w3 account
     * @return AudioHistory, null when there is none
     */
    AudioHistory getAudioRecord(String audioId, String userName);

    /**
     * The audio of a course the user played last
     *
     * @param userName w3 account
     * @param courseId courseId
     * @return AudioHistory, null when there is none
     */
    AudioHistory getLatestAudioRecord(String userName, String courseId);

    /**
     * The user's audio records, last played first
     *
     * @param userName w3 account
     * @return List<AudioHistory>
     */
    List<AudioHistory> getLatestAudioRecords(String userName);
}
