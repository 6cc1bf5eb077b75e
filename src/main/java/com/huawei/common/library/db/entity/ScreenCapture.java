package com.huawei.common.library.db.entity;

/**
 * 课程截屏开关 (screencapture): whether screenshots are allowed inside a course.
 */
public class ScreenCapture {

    public int id;

    public String courseId;

    public boolean enable;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
