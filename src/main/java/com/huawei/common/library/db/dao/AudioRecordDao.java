package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.AudioHistory;

import java.util.List;

public interface AudioRecordDao {

    void insertRecord(AudioHistory record);

    void deletRecord(AudioHistory record);

    void updateRecord(AudioHistory record);

    AudioHistory getAudioRecord(String audioId, String username);

    /**
     * The record of the course the user accessed last.
     */
    AudioHistory getLatestAudioRecord(String username, String courseId);

    /**
     * All records of the user, the one accessed last first.
     */
    List<AudioHistory> getLatestAudioRecords(String username);
}
