package com.huawei.common.library.db.entity;

/**
 * A resource the user completed while offline (table offline_record).
 */
public class OfflineRecord {
    public int uid;
    public String userId;
    public String courseId;
    public String resourceId;
}
