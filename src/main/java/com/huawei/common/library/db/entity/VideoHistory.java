/*
 * Keeps where a user last stopped in a video of a course, as a bean with accessors for every field
 * except the public id. Unlike AudioHistory it has no last access time, so a recency order cannot
 * be taken from this row.
 */
package com.huawei.common.library.db.entity;

/**
 * 视频播放记录表 (videohistory): last play position of a video per user.
 */
public class VideoHistory {

    public int id;

    private String courseId;

    private String videoId;

    private String username;

    /**
     * 上次播放位置 (ms)
     */
    private long lastPlayTime;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }
}
