package com.huawei.common.library.db.entity;

import com.huawei.common.base.proxy.CAppProxy;

/**
 * The last audio played in an audio-book course (table ximalaya).
 */
public class XiMaRecord {
    public int uid;
    public String userId;
    public String courseId;
    public String courseName;
    public String courseCover;
    public String audioId;
    public String audioName;
    public String audioUrl;
    public Long audioDuration;
    public Integer audioOffset;

    /**
     * A record for the current user.
     */
    public static XiMaRecord create(String courseId, String courseName, String cover, String audioId,
                                    String audioName, String audioUrl, Long duration, int offset) {
        XiMaRecord record = new XiMaRecord();
        record.userId = CAppProxy.environment.getUserName();
        record.courseId = courseId;
        record.courseName = courseName;
        record.courseCover = cover;
        record.audioId = audioId;
        record.audioName = audioName;
        record.audioUrl = audioUrl;
        record.audioDuration = duration;
        record.audioOffset = offset;
        return record;
    }
}
