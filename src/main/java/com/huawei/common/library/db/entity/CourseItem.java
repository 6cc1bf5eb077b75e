/*
 * Holds one row of the downloaded-course table for a user: the course's id, name, cover and type,
 * the owner, and two counts. Every field except the public id has a getter and a setter, and no
 * value is checked.
 */
package com.huawei.common.library.db.entity;

/**
 * 下载课程记录表 (courserecord): one row per course the user has downloads for.
 */
public class CourseItem {

    /**
     * 自增长主键
     */
    public int id;

    /**
     * 课程id
     */
    private String courseId;

    /**
     * 课程名称
     */
    private String courseName;

    /**
     * 课程封面
     */
    private String courseCover;

    /**
     * 已下载完成的数量
     */
    private int completCount;

    /**
     * 课程类型
     */
    private String type;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 已下载完成的音频数量, counted from downloadrecord, not stored in this table.
     */
    private int completeAudioCount;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseCover() {
        return courseCover;
    }

    public void setCourseCover(String courseCover) {
        this.courseCover = courseCover;
    }

    /**
     * Number of finished downloads kept on the row. The audio-only count is a separate field, and
     * neither count is derived from the other here.
     */
    public int getCompletCount() {
        return completCount;
    }

    public void setCompletCount(int completCount) {
        this.completCount = completCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCompleteAudioCount() {
        return completeAudioCount;
    }

    /**
     * Takes any int, including a negative one; nothing here keeps it at or below completCount.
     */
    public void setCompleteAudioCount(int completeAudioCount) {
        this.completeAudioCount = completeAudioCount;
    }
}
