/*
 * Builds the extras used to play a video block, preferring a locally downloaded HLS copy over the
 * remote stream. buildVideoBundle always writes the ids and title, then asks checkHasCacheVideo,
 * which may itself add the local playback extras. Only when no local copy is found does it add
 * remote source extras.
 */
package com.ralmeren.utils.common

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.huawei.common.base.model.course.IBlock
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.library.download.utils.DownloadUtil

object BlockUtils {

    /*
    * 构建视频类型Block对应的Bundle包
    * */
    fun buildVideoBundle(block: IBlock): Bundle {
        // A block that is not a VideoBlockModel throws ClassCastException here.
        val videoBlock = block as VideoBlockModel
        val videoData = videoBlock.data

        // The Intent only collects extras; its bundle is what gets returned.
        val intent = Intent()
        intent.putExtra("videoCourseId", videoBlock.courseId)
        intent.putExtra("videoRecourseId", videoBlock.blockId)
        intent.putExtra("block_id", videoBlock.id)

        intent.putExtra("videoTitle", videoBlock.displayName)

        // When this returns true, the local-source extras are already in the intent, so the remote
        // extras are skipped.
        val hasCacheVideo = checkHasCacheVideo(videoData.videoUrl, videoData.videoId, intent)
        if (hasCacheVideo) {
            Log.i("tiaoshi", "this video has cache:" + videoBlock.displayName)
        } else if (!TextUtils.isEmpty(videoData.videoId)) {
            intent.putExtra("source", "httpScource")
            intent.putExtra("videoID", videoData.videoId)
            intent.putExtra("videourl", videoData.videoUrl)
        } else {
            intent.putExtra("source", "httpScource")
            intent.putExtra("videourl", videoData.videoUrl)
        }

        return intent.extras?:Bundle()
    }

    /*
    * 检查本地是否有已经下载的课程Block
    *
    * @param videoPlayUrl 视频播放地址Url
    * @param videoId 视频ID
    * @param intent 检查参数会加入这个实例中
    * */
    private fun checkHasCacheVideo(videoPlayUrl: String?, videoId: String?, intent: Intent): Boolean {
        // Only URLs containing ".m3u8" are checked for a local copy; any other URL, or null,
        // returns false.
        if (videoPlayUrl != null && videoPlayUrl.contains(".m3u8")) {
            // The cache folder is keyed by videoId, or by the whole play URL when the id is null
            // or empty.
            val videoDirId = if (videoId == null || videoId.isEmpty()) videoPlayUrl else videoId
            if (DownloadUtil.isCacheDirExit(videoDirId)) {
                val videoDir = DownloadUtil.getCacheDir(videoDirId)
                if (DownloadUtil.checkLocalM3u8Exit(videoDir)) {
                    intent.putExtra("source", "localSource")
                    // The remote URL is kept alongside the local playlist path that replaces it as
                    // "videourl".
                    intent.putExtra("videoLocalUrlLine", videoPlayUrl)
                    intent.putExtra("videourl", DownloadUtil.appendM3u8Path(videoDir))
                    return true
                }
            }
        }
        return false
    }
}
