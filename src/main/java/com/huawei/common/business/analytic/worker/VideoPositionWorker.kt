/*
 * Coroutine WorkManager job that saves a user's video playback position for a downloaded resource.
 * It reads the course id, resource id and position, then maps the resource id to a block key
 * through the download record. It passes all three to CApi.saveUserVideoInfo and fails if the
 * course id or block key is missing.
 */
package com.huawei.common.business.analytic.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.huawei.common.base.service.CApi
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.entity.DownloadItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoPositionWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {
    /**
     * The record lookup and the save call both run on the IO dispatcher.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val courseId = inputData.getString("edxCourseId")
        val resourceId = inputData.getString("resource_id")
        // A missing position key gives 0.
        val videoPosition = inputData.getLong("video_position", 0)
        val res: DownloadItem? = DownloadDbBiz.getRecordByResId(resourceId)
        val courseBlockId = res?.blockKey
        // Both checks run after the lookup, and either failure returns before any save call.
        if (courseId.isNullOrEmpty()) {
            return@withContext Result.failure()
        }
        if (courseBlockId.isNullOrEmpty()) {
            return@withContext Result.failure()
        }
        CApi.saveUserVideoInfo(courseId, courseBlockId, videoPosition)
        return@withContext Result.success()
    }
}
