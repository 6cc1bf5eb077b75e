/*
 * Keeps the last playback position of videos and audio, combining a short-lived in-memory cache,
 * local database records and a remote service. Video reads check the cache first, then read the
 * local record, and prefer the remote value when it arrives within the time limit. Video saves
 * update the cache, then either upload the position directly or queue a background job that waits
 * for the network, and finally write the local record. Audio positions skip the cache and the
 * upload but still try the remote lookup on read. The cache and application context are shared by
 * every call.
 */
package com.huawei.common.library.videoplayer.utils

import android.app.Application
import android.util.Log
import android.util.LruCache
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.CApi
import com.huawei.common.business.analytic.worker.VideoPositionWorker
import com.huawei.common.library.db.business.AudioRecordBiz
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.business.VideoRecordBiz
import com.huawei.common.utils.ktx.launchWithoutError
import com.huawei.common.utils.other.NetWorkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object MediaPositionHelper {
    private const val CACHE_SIZE = 20
    /**
     * Serves as both the cache freshness window and the time limit for the remote lookup.
     */
    private const val CACHE_TIME = 2000L
    private const val TAG = "MediaPositionHelper"
    data class PositionRecord(
        var resourceId: String?,
        var position: Long?,
        var updateTime: Long
    )

    private val ctx: Application = CAppProxy.getApplication()

    /**
     * Holds at most 20 records keyed by generateKey; the least recently used entry is dropped when
     * a new key goes past that limit.
     */
    internal val positionCache: LruCache<String, PositionRecord> by lazy {
        LruCache(CACHE_SIZE)
    }

    suspend fun getVideoPosition(
        courseId: String?,
        resourceId: String?
    ): Long = withContext(Dispatchers.IO) {
        val userName = CAppProxy.getEnvironment().userName
        if (courseId != null && resourceId != null && userName != null) {
            val cacheKey = generateKey(courseId, resourceId, userName)
            val record = positionCache.get(cacheKey)
            // A record saved at time 1000 and read at 2500 is 1500 ms old and is used; read at
            // 3000 it is stale. isValid has already checked that position is non-null.
            if (record != null && isValid(record)) {
                return@withContext record.position!!
            }
        }
        // Runs whenever the cache misses, including when any id or the user name is null, and
        // those nulls are passed through.
        val localPosition = VideoRecordBiz.getLastPlayPosition(
            ctx,
            courseId,
            resourceId,
            userName
        )
        // A remote value wins whenever it is non-null; it is null when offline, on timeout, on
        // error, or when isRalmeRen is true.
        return@withContext getRemotePosition(courseId, resourceId) ?: localPosition
    }

    suspend fun getAudioPosition(
        courseId: String?,
        audioId: String?
    ): Long = withContext(Dispatchers.IO) {
        val localPosition = AudioRecordBiz.getLastPlayPosition(ctx, audioId)
        return@withContext getRemotePosition(courseId, audioId) ?: localPosition
    }

    suspend fun saveVideoPosition(
        courseId: String?,
        resourceId: String?,
        position: Long
    ): Unit = withContext(Dispatchers.IO) {
        val userName = CAppProxy.getEnvironment().userName
        if (courseId != null && resourceId != null && userName != null) {
            val cacheKey = generateKey(courseId, resourceId, userName)
            // Runs before the emptiness check below, so empty but non-null ids are still cached.
            positionCache.put(
                cacheKey, PositionRecord(
                    resourceId,
                    position,
                    System.currentTimeMillis()
                )
            )
        }
        // Past this point courseId and resourceId are non-empty, which lets them be passed as
        // non-null strings.
        if (courseId.isNullOrEmpty() || resourceId.isNullOrEmpty()) {
            return@withContext
        }
        if (!CAppProxy.isRalmeRen()) {
            // Upload directly when online, otherwise defer the upload to a worker
            launchWithoutError {
                val mediaBlock = CEdxCourseCache.getMediaBlock(courseId, resourceId)
                // A direct upload needs both a connection and a cached media block; a missing
                // block falls back to the worker even when online.
                if (NetWorkUtils.isNetworkConnected(ctx) && mediaBlock != null) {
                    CApi.saveUserVideoInfo(
                        courseId,
                        mediaBlock.id,
                        position
                    )
                } else {
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                    // These keys, together with the course id, resource id and position, form the
                    // input data handed to VideoPositionWorker.
                    val videoInfoData = Data.Builder()
                        .putString(
                            "edxCourseId",
                            courseId
                        )
                        .putString(
                            "resource_id",
                            resourceId
                        )
                        .putLong(
                            "video_position",
                            position
                        )
                        .build()

                    val saveVideoInfoWorkRequest =
                        OneTimeWorkRequest.Builder(VideoPositionWorker::class.java)
                            .setInputData(videoInfoData)
                            .setConstraints(constraints)
                            .build()

                    // The resource id is the unique work name and REPLACE is the policy, so a
                    // later save for the same resource replaces a pending job and only the newest
                    // position is uploaded.
                    WorkManager.getInstance(ctx)
                        .beginUniqueWork(
                            resourceId,
                            ExistingWorkPolicy.REPLACE,
                            saveVideoInfoWorkRequest
                        )
                        .enqueue()
                }
            }
        }
        // The local write happens whatever the upload path and whether or not isRalmeRen is true.
        VideoRecordBiz.saveLastPlayPositionSync(
            ctx,
            courseId,
            resourceId,
            position,
            userName
        )
    }

    suspend fun saveAudioPosition(
        courseId: String?,
        audioId: String?,
        position: Long
    ): Unit = withContext(Dispatchers.IO) {
        AudioRecordBiz.saveLastPlayPositionSync(
            ctx,
            courseId,
            audioId,
            position
        )
    }

    internal suspend fun getBlockId(courseId: String?, resourceId: String?): String? {
        return withContext(Dispatchers.IO) {
            // Uses the media block id from the course cache and falls back to the download
            // record's blockKey when that id is null or empty.
            val blockId = CEdxCourseCache.getMediaBlock(courseId, resourceId)?.id
            if (blockId.isNullOrEmpty()) {
                DownloadDbBiz.getRecordByResId(resourceId)?.blockKey
            } else {
                blockId
            }
        }
    }

    internal suspend fun getRemotePosition(
        courseId: String?,
        resourceId: String?
    ) = withTimeoutOrNull(CACHE_TIME) {
        if (!CAppProxy.isRalmeRen() && NetWorkUtils.isNetworkConnected(ctx)) {
            try {
                val blockId = getBlockId(courseId, resourceId)
                val videoInfo = CApi.getUserVideoInfo(courseId, blockId)
                // Treats last_time as seconds and converts it to milliseconds, so 12.5 becomes
                // 12500.
                videoInfo?.last_time?.let { (it.toDouble() * 1000).toLong() }
            } catch (e: Exception) {
                Log.i(TAG, "fail to get remote position: ${e.message}")
                // Returning null lets the caller fall back to the local position.
                null
            }
        } else {
            null
        }
    }

    internal fun isValid(record: PositionRecord): Boolean {
        return record.position != null &&
                System.currentTimeMillis() - record.updateTime < CACHE_TIME
    }

    /**
     * For example, user1, course1 and res1 give "user1:course1:res1", so positions are kept
     * separately per user.
     */
    internal fun generateKey(
        courseId: String?,
        resourceId: String?,
        username: String
    ) = "$username:$courseId:$resourceId"
}
