/*
 * Holds one row of the laststudy table as a plain bean with public fields and matching accessors:
 * a generated integer id, the course's id, name, cover and type, and a user name.
 */
package com.ralmeren.module.db.entitity;

/**
 * 最近学习记录表 (table laststudy): one course or class the user opened.
 */
public class LastStudy {

    /**
     * 自增长主键
     */
    public int id;

    /**
     * Stored in column course_id, just as courseName and courseCover go to course_name and
     * course_cover. All of these may be null.
     */
    public String courseId;

    public String courseName;

    public String courseCover;

    /**
     * The level type (MOOC, SPOC, MICRO ...).
     */
    public String type;

    /**
     * Stored in column username. Like the course fields, it may be null.
     */
    public String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
}
