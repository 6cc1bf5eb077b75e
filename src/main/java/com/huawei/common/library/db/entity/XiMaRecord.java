/*
 * Holds the last-played audio of a Ximalaya course for one user, with the course and audio details
 * that are stored. create is a factory that fills every field in one call.
 */
package com.huawei.common.library.db.entity;

import com.huawei.common.library.audio.helper.XiMaPlayRecordHelper;

/**
 * 喜马拉雅播放记录 (ximalaya): the audio last played in a Ximalaya course.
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

    /**
     * Boxed types, so the duration and the offset may be null. create passes them through
     * unchanged, null included.
     */
    public Long audioDuration;

    public Integer audioOffset;

    public static XiMaRecord create(String courseId, String courseName, String courseCover,
                                    String audioId, String audioName, String audioUrl,
                                    Long audioDuration, Integer audioOffset) {
        XiMaRecord record = new XiMaRecord();
        // Stored under the current user, the key XiMaPlayRecordHelper reads the records back by.
        record.userId = XiMaPlayRecordHelper.INSTANCE.getUserId();
        record.courseId = courseId;
        record.courseName = courseName;
        record.courseCover = courseCover;
        record.audioId = audioId;
        record.audioName = audioName;
        record.audioUrl = audioUrl;
        record.audioDuration = audioDuration;
        record.audioOffset = audioOffset;
        return record;
    }
}
