package com.huawei.common.library.db.entity;

/**
 * 离线播放记录 (offline_record): the resource last opened from a course's downloads.
 */
public class OfflineRecord {

    public int uid;

    public String userId;

    public String courseId;

    public String resourceId;
}
