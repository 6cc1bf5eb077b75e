package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.LearningRecord;

public interface LearningRecordDao {

    void insertRecord(LearningRecord record);

    void updateRecord(LearningRecord record);

    /**
     * Returns null when the user has no record for the course.
     */
    LearningRecord getRecord(String account, String courseId);
}
