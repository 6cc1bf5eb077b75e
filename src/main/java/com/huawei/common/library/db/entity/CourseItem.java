package com.huawei.common.library.db.entity;

/**
 * A course that has downloads (table courserecord). completeAudioCount is worked out from the
 * downloads and not stored.
 */
public class CourseItem {
    public int id;
    private String courseId;
    private String courseName;
    private String courseCover;
    private int completCount;
    private String type;
    private String userName;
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

    public void setCompleteAudioCount(int completeAudioCount) {
        this.completeAudioCount = completeAudioCount;
    }
}
