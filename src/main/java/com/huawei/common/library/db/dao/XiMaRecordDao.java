/*
 * Declares insertion of XiMaRecord rows and lookups by user, optionally narrowed by course.
 */
package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.XiMaRecord;

public interface XiMaRecordDao {

    void insert(XiMaRecord record);

    XiMaRecord getRecord(String userId);

    XiMaRecord getRecord(String userId, String courseId);
}
