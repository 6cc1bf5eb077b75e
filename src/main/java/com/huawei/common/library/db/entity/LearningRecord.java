package com.huawei.common.library.db.entity;

/**
 * 学习记录 (learningrecords): the last unit and block a user visited in a course.
 */
public class LearningRecord {

    public int uid;

    public String userId;

    public String courseId;

    public String unitId;

    public String blockId;
}
