package com.huawei.common.library.db.entity;

/**
 * 音频播放记录表 (audiohistory): last play position of an audio per user, with the time it was
 * last played so the latest one of a course can be found.
 */
public class AudioHistory {

    public int id;

    private String courseId;

    private String audioId;

    private String username;

    /**
     * 上次播放位置 (ms)
     */
    private long lastPlayTime;

    /**
     * 上次访问时间 (System.currentTimeMillis)
     */
    private long lastAccessTime;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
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

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }
}
