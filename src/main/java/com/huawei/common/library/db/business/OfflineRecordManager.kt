/*
 * Keeps one offline record per course for the current user, read and written through a lazily
 * opened database DAO. updateRecord looks up the stored row for the record's course and inserts
 * the given record when none exists.
 */
package com.huawei.common.library.db.business

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.db.CommonDatabaseHelper
import com.huawei.common.library.db.dao.OfflineRecordDao
import com.huawei.common.library.db.entity.OfflineRecord

class OfflineRecordManager {
    /**
     * Resolved once on first use, so this instance keeps querying with that user name even if the
     * environment changes later.
     */
    private val user by lazy {
        CAppProxy.environment.userName
    }
    private val dao by lazy {
        CommonDatabaseHelper.getInstance(CAppProxy.application).offlineRecordDao()
    }

    fun getRecord(courseId: String?): OfflineRecord? {
        if (courseId.isNullOrEmpty()) {
            return null
        }
        return dao.getRecord(user, courseId)
    }

    fun updateRecord(record: OfflineRecord?) {
        if (null == record) {
            return
        }
        val local = getRecord(record.courseId)
        if (null == local) {
            insertRecord(record)
            return
        }
        // Only resourceId is carried over from the incoming record; its other fields are ignored
        // when a row already exists.
        local.resourceId = record.resourceId
        dao.updateRecord(local)
    }

    fun insertRecord(record: OfflineRecord?) {
        if (null == record) {
            return
        }
        dao.insertRecord(record)
    }
}
