/*
 * Data access contract for the laststudy table: insert, delete by entity or by list, update, and
 * per-user queries for all records or the latest one.
 */
package com.ralmeren.module.db.dao;

import com.ralmeren.module.db.entitity.LastStudy;

import java.util.List;

public interface LastStudyDao {
    void insertStudyRecord(LastStudy user);

    void deletStudyRecord(LastStudy user);

    void deleteList(List<LastStudy> deleteList);

    void updateStudyRecord(LastStudy setTimer);

    List<LastStudy> getStudyRecords(String name);

    LastStudy getLatestStudyRecord(String name);
}
