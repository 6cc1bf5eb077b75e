/*
 * Background WorkManager job that reports completion of a downloaded course block. It reads the
 * course id and block id from the input data and loads the download record for that id. From the
 * record it picks a format and a parent id, and it may replace the block id with the record's
 * blockKey. It fails without calling CApi when no usable block-v1 id remains.
 */
package com.huawei.common.business.analytic.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.service.CApi
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.utils.valueFalse

class EdxOfflineWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {
    override fun doWork(): Result {
        val edxCourseId = inputData.getString("edxCourseId")
        val id = inputData.getString("edxBlockId")
        val res: DownloadItem? = DownloadDbBiz.getRecordByResId(id)
        // Audio or video maps to VIDEOJS. Any other type, including a missing record, maps to PDF.
        val format: String? =
            if (res?.resourceType == "audio" || res?.resourceType == "video") BlockType.VIDEOJS.toString() else BlockType.PDF.toString()
        val parentId = res?.parentId
        var courseBlockId = id
        // Ids without the course block prefix are resolved through the download record
        if (id?.startsWith("block-v1")?.not().valueFalse()) {
            courseBlockId = res?.blockKey
        }
        // contains is looser than the earlier startsWith check, so a blockKey holding block-v1
        // anywhere passes. A missing id or record ends here as failure.
        if (courseBlockId == null || !courseBlockId.contains("block-v1")) {
            return Result.failure()
        }
        // parentId is null when no download record exists.
        CApi.postOfflineCompletion(edxCourseId, format, courseBlockId, parentId)
        return Result.success()
    }
}
