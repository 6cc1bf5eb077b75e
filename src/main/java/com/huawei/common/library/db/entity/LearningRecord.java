package com.huawei.common.library.db.entity;

/**
 * The unit and block a user last studied in a course (table learningrecords).
 */
public class LearningRecord {
    public int uid;
    public String userId;
    public String courseId;
    public String unitId;
    public String blockId;
}
