/*
 * Fetches a video's play URL and per-quality URLs from the backend, hands the result to the view
 * and reports playback events to EdxAnalytics. doRquestVideoPlayUrl runs the parent step first,
 * then subscribes to CApi. On success it keeps the fetched URL only if it is non-empty, builds the
 * quality map and starts playback; on error it still tries to play whatever videoUrl already
 * holds. The analytics hooks send positions in whole seconds, except the speed event, which passes
 * its time through unchanged. onDestroy cancels this presenter's coroutine scope after the
 * parent's own cleanup.
 */
package com.huawei.common.library.videoplayer.presenter

import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.service.CApi
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.library.videoplayer.contract.BaseVideoContract
import com.huawei.common.library.videoplayer.model.VideoAudibilityUris
import com.huawei.common.library.videoplayer.model.VideoQuality
import kotlinx.coroutines.cancel

open class EdxVideoPresenter(view: BaseVideoContract.View) : BaseVideoPresenter(view) {

    override fun doRquestVideoPlayUrl() {
        super.doRquestVideoPlayUrl()
        // The subscription is added to compositeDisposable with the presenter's other
        // subscriptions.
        compositeDisposable.add(CApi.getVideoUrlById(videoId).subscribe({
            // A null response or an empty URL leaves the earlier videoUrl in place, so it can
            // still be played.
            if (!it?.videoUrl.isNullOrEmpty()) {
                videoUrl = it?.videoUrl
            }
            // This runs after videoUrl is settled because formatAudibility stores videoUrl as the
            // default entry.
            formatAudibility(it?.videoQualities)
            startPlayHttp()
        }, {
            // A failed request falls back to the existing videoUrl; if that is null or empty, the
            // view gets videoUrlEmpty.
            startPlayHttp()
        }))
    }

    private fun startPlayHttp() {
        if (videoUrl.isNullOrEmpty()) {
            view.videoUrlEmpty()
        } else {
            view.startPlayHttp(videoUrl, videoTitle)
        }
    }

    /**
     * Takes the first URL of each tier; a tier with no match passes null to its add call. A null
     * or empty list leaves videoAudibilityUris as it was, so an earlier quality map survives.
     */
    private fun formatAudibility(videoQualities: List<VideoQuality>?) {
        if (!videoQualities.isNullOrEmpty()) {
            val fasterUrl = videoQualities.firstOrNull { it.isFaster() }?.videoUrl
            val smoothUrl = videoQualities.firstOrNull { it.isSmooth() }?.videoUrl
            val standardUrl = videoQualities.firstOrNull { it.isStandard() }?.videoUrl
            val highUrl = videoQualities.firstOrNull { it.isHigh() }?.videoUrl
            videoAudibilityUris = VideoAudibilityUris()
            videoAudibilityUris
                ?.addFaster(fasterUrl)
                ?.addSmooth(smoothUrl)
                ?.addStandard(standardUrl)
                ?.addHigh(highUrl)
                ?.addDefault(videoUrl)
        }
    }

    /**
     * Integer division truncates, for example 1999 ms gives 1 s and 999 ms gives 0 s.
     */
    private fun ms2Second(msTime: Long): Long {
        return msTime / 1000
    }

    /**
     * Unlike the pause, stop and play hooks, seek and load do not call the parent implementation.
     */
    override fun recordVideoCourseWareSeek(srcTime: Long, dstTime: Long) {
        EdxAnalytics.trackVideoSeekEvent(
            videoCourseId,
            videoResourceId,
            videoUrl,
            ms2Second(srcTime),
            ms2Second(dstTime)
        )
    }

    override fun recordVideoCourseWarePause(currentPosition: Long) {
        super.recordVideoCourseWarePause(currentPosition)
        EdxAnalytics.trackVideoPauseEvent(
            videoCourseId,
            videoResourceId,
            videoUrl,
            ms2Second(currentPosition)
        )
    }

    override fun recordVideoCourseWareStop(currTime: Long) {
        super.recordVideoCourseWareStop(currTime)
        EdxAnalytics.trackVideoStopEvent(
            videoCourseId,
            videoResourceId,
            videoUrl,
            ms2Second(currTime)
        )
    }

    override fun recordVideoCourseWarePlay(currTime: Long) {
        super.recordVideoCourseWarePlay(currTime)
        EdxAnalytics.trackVideoPlayEvent(
            videoCourseId,
            videoResourceId,
            videoUrl,
            ms2Second(currTime)
        )
    }

    override fun recordVideoCourseWareLoad(currTime: Long) {
        EdxAnalytics.trackVideoLoadEvent(
            videoCourseId,
            videoResourceId,
            videoUrl,
            ms2Second(currTime)
        )
    }

    /**
     * currentTime is sent as given, without the ms2Second conversion the other events use.
     */
    override fun trackSpeedChangeEvent(srcSpeed: String?, dstSpeed: String?, currentTime: Long) {
        EdxAnalytics.trackVideoSpeedEvent(
            videoCourseId,
            videoResourceId,
            videoUrl,
            currentTime,
            srcSpeed,
            dstSpeed
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        cancel()
    }
}
