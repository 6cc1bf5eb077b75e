/*
 * Reads and saves playback records through the common database's record DAO, keyed by the current
 * user's name. Every DAO call runs on Dispatchers.IO so that callers can suspend from the main
 * thread.
 */
package com.huawei.common.library.audio.helper

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.db.CommonDatabase
import com.huawei.common.library.db.CommonDatabaseHelper
import com.huawei.common.library.db.entity.XiMaRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Descript 播放记录存取类
 */
object XiMaPlayRecordHelper {
    /**
     * Built on first use, so CAppProxy.application must already be set before any record call.
     */
    private val dao: CommonDatabase by lazy {
        CommonDatabaseHelper.getInstance(CAppProxy.application)
    }

    /**
     * 查询当前用户的播放记录
     */
    suspend fun getRecord(): XiMaRecord {
        return withContext(Dispatchers.IO) {
            dao.xiMaRecordDao().getRecord(getUserId())
        }
    }

    suspend fun getRecord(courseId: String): XiMaRecord {
        return withContext(Dispatchers.IO) {
            dao.xiMaRecordDao().getRecord(getUserId(), courseId)
        }
    }

    suspend fun saveRecord(record: XiMaRecord) {
        withContext(Dispatchers.IO) {
            dao.xiMaRecordDao().insert(record)
        }
    }

    /**
     * Falls back to an empty string when the user name is null.
     */
    fun getUserId() = CAppProxy.environment.userName ?: ""
}
