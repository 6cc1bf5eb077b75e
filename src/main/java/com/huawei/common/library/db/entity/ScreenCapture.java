/*
 * Records whether screen capture is allowed for one course. The fields are public and also set
 * through setters, and isEnable reads the flag.
 */
package com.huawei.common.library.db.entity;

/**
 * 课程是否允许截屏（表 screencapture）
 */
public class ScreenCapture {
    public int id;

    public String courseId;

    public boolean enable;

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
