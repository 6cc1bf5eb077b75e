/*
 * Plain holder for a course's title, cover and active flag. Each setter stores its argument
 * unchecked, so nulls pass through, and active stays false until setActive is called.
 */
package com.huawei.common.base.model.course;

import java.io.Serializable;

/**
 * 课程基本信息（标题、封面、是否开课）
 */
public class CourseBaseInfo implements Serializable {
    private String title;
    private String cover;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
