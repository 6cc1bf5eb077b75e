/*
 * Declares the course-record store: insert, delete and update of one CourseItem, plus lookups by
 * user name alone or by course id with user name.
 */
package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.CourseItem;

import java.util.List;

public interface CourseRecordDao {
    void insertRecord(CourseItem courseItem);

    void delete(CourseItem record);

    void updateRecord(CourseItem record);

    List<CourseItem> getCourseRecords(String userName);

    CourseItem getCourseRecord(String courseID, String userName);

}
