/*
 * Connects audio playback to position storage, learning records and analytics. Each method except
 * the go-to-position event launches its own coroutine on the main dispatcher; that event runs on
 * the caller's thread. Only the position lookup is kept in job, so a new lookup replaces the
 * previous one and close cancels just that lookup, while saves and reports are not tracked.
 */
package com.huawei.common.library.audio.playback

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.CApi
import com.huawei.common.business.analytic.ware.EdxWareReport
import com.huawei.common.library.audio.helper.XiMaPlayRecordHelper
import com.huawei.common.library.db.entity.XiMaRecord
import com.huawei.common.library.videoplayer.utils.MediaPositionHelper
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.ktx.launchWithError
import com.huawei.common.utils.ktx.launchWithoutError
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import java.io.Closeable
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class PlayPositionProxy : CoroutineScope, Closeable {

    interface PositionCallback {
        fun onPositionFetched(position: Long)
    }

    private var job: Job? = null
    /**
     * A new SupervisorJob is created on every read, so each launch gets its own parent.
     * Main.immediate starts the block at once when the caller is already on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main.immediate

    fun getPlayPosition(
        courseId: String?,
        resourceId: String?,
        callback: PositionCallback
    ) {
        // Cancelling the earlier lookup keeps a stale position from reaching a callback after a
        // newer request has been made; a failure passed to catchBlock reports position 0.
        job?.cancel()
        job =
            launchWithError(tryBlock = {
                val operationPosition = MediaPositionHelper.getAudioPosition(
                    courseId,
                    resourceId
                )
                callback.onPositionFetched(operationPosition)
            }, catchBlock = {
                callback.onPositionFetched(0L)
            })
    }

    fun savePlayPosition(courseId: String?, resourceId: String?, position: Long) {
        launchWithoutError(block = {
            // The position is stored both under the media id and under its block id
            val blockId = CommonUtils.getBlockIdFromMediaId(resourceId)
            MediaPositionHelper.saveAudioPosition(courseId, resourceId, position)
            MediaPositionHelper.saveVideoPosition(courseId, blockId, position)
        })
    }

    fun saveLearningRecordCoroutine(courseId: String?, resourceId: String?) {
        // Learning records and the go-to-position event are sent only when the app is not
        // ralmeRen.
        if (!CAppProxy.isRalmeRen()) {
            // Both courseId and the cached media block must be non-null, and the record is sent
            // with the block's id rather than with resourceId.
            launchWithoutError(block = {
                val mediaEntity = CEdxCourseCache.getMediaBlock(courseId, resourceId)
                CApi.saveLearningRecordCoroutine(courseId!!, mediaEntity?.id!!)
            })
        }
    }

    fun trackGotoPositionEvent(courseId: String?, lastMediaId: String?, currentMediaId: String?) {
        if (!CAppProxy.isRalmeRen()) {
            // The event names the current media block and the parent block id of the previous
            // media, which is null when no block is found for lastMediaId.
            val mediaBlock = CEdxCourseCache.getMediaBlock(courseId, currentMediaId)
            val blockEntity = CEdxCourseCache.getMediaBlock(courseId, lastMediaId)
            EdxWareReport.goToPosition(mediaBlock, blockEntity?.parent?.blockId)
        }
    }

    fun saveXiMaPlayRecord(record: XiMaRecord) {
        launchWithoutError(block = {
            XiMaPlayRecordHelper.saveRecord(record)
            // Tell listeners that the play record has been saved
            CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_UPDATE_XIAM, record))
        })
    }

    fun reportLearningDuration(courseId: String?, duration: Long) {
        launchWithoutError(block = {
            val thirdParty = "ximalaya".uppercase(Locale.getDefault())
            CApi.reportLearningDuration(courseId!!, thirdParty, duration)
        })
    }

    override fun close() {
        // Only the pending position lookup is cancelled; the saves that the following stop starts
        // must still run.
        job?.cancel()
    }
}
