package com.ralmeren.module.db.dao;

import com.ralmeren.module.db.entitity.CourseItem;

import java.util.List;

public interface CourseRecordDao {
    void insertRecord(CourseItem courseItem);

    void delete(CourseItem record);

    void updateRecord(CourseItem record);

    List<CourseItem> getCourseRecords(String userName);

    /**
     * Returns null when nothing matches; with several matches, only the first.
     */
    CourseItem getCourseRecord(String courseID, String userName);

}
