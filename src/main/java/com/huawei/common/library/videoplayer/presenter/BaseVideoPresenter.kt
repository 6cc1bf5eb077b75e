/*
 * Presenter for a video player screen. It reads playback parameters from a Bundle, then decides
 * whether to request a play URL, play a local file or stream over HTTP, and passes the result to
 * the view. An RxBus subscription watches for finished downloads that match the current course and
 * URL, and switches playback to the local copy. All coroutines run on the main dispatcher under
 * one shared Job, including a repeating analytics timer that play starts and pause or stop ends.
 * onDestroy clears the subscriptions and cancels that Job, so the presenter must be registered as
 * a lifecycle observer.
 */
package com.huawei.common.library.videoplayer.presenter

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.service.CAnalyticsApi
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.library.videoplayer.contract.BaseVideoContract
import com.huawei.common.library.videoplayer.model.VideoAudibilityUris
import com.huawei.common.library.videoplayer.utils.MediaPositionHelper
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.library.videoplayer.widget.inter.IVideoAudibility
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.StringUtils
import com.huawei.common.utils.ktx.launchWithoutError
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

open class BaseVideoPresenter(val view: BaseVideoContract.View) : BaseVideoContract.Presenter,
        DefaultLifecycleObserver, CoroutineScope {
    var videoCourseId: String? = null
    var videoResourceId: String? = null
    var videoTitle: String? = null
    var videoAudibilityUris: VideoAudibilityUris? = null
    var isFromOffLine: Boolean = false

    protected var videoId: String? = null
    protected var videoUrl: String? = null
    protected var videoLocalOnLineUrl: String? = null

    protected var videoSourceType: String? = null
    /**
     * 所有协程共享一个Job
     */
    private val job: Job = Job()
    /**
     * Handle of the repeating analytics loop. It is null until the first play, and stopCounting
     * cancels it without resetting it to null.
     */
    private var timer: Job? = null
    protected val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Main plus the shared job, so every launch runs on the main thread and a single cancel() in
     * onDestroy stops all of them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * With a null bundle only the RxBus subscription is set up and nothing plays. Otherwise every
     * field is filled first, then the view is told before doPlay picks a path.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.apply {
            videoTitle = getString("videoTitle")
            videoCourseId = getString("videoCourseId")
            videoSourceType = getString("source")
            videoUrl = getString("videourl")
            videoId = getString("videoID")
            videoResourceId = getString("videoRecourseId")
            videoLocalOnLineUrl =
                    getString("videoLocalUrlLine")
            isFromOffLine = getBoolean("video_isfromoffline", false)
            if (containsKey("videoAudibilitys")) {
                videoAudibilityUris = getParcelable("videoAudibilitys")
            }

            view.beforeDoPlay()

            doPlay()
        }

        setUpRxBus()
    }

    private fun setUpRxBus() {
        compositeDisposable.add(
                CommonRxBus.getInstance().toObserverable().subscribe(Consumer { event ->
                    if (event.code == CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS) {
                        val item = event.content ?: return@Consumer
                        if (item is DownloadItem) {
                            // Both course id and URL must match. translateToLocalMode checks the
                            // course again and also requires the downloaded m3u8 to exist.
                            if (item.courseId == videoCourseId && videoUrl == item.url) {
                                translateToLocalMode(item)
                            }
                        }
                    }
                }))
    }


    /**
     * The URL-request path is tried first. For example, an http source with a videoId but a
     * relative videoUrl is requested, while an empty videoUrl on any other path reports empty.
     */
    private fun doPlay() {
        if (getUrlByVideoId()) {
            doRquestVideoPlayUrl()
        } else {
            if(videoUrl.isNullOrEmpty()){
                view.videoUrlEmpty()
                return
            }
            // Only "localSource" and "httpScource" play. Any other or null source type is reported
            // to the view as an empty URL.
            when (videoSourceType) {
                "localSource" -> {
                    playLocalVideo()
                }
                "httpScource" -> {
                    view.startPlayHttp(videoUrl, videoTitle)
                }
                else ->{
                    view.videoUrlEmpty()
                }
            }
        }
    }

    /**
     * The content type comes from the online URL, not from the local path. A local URL with
     * neither suffix starts nothing and reports nothing.
     */
    private fun playLocalVideo() {
        if (videoUrl?.contains(CommonUtils.VIDEO_M3U8_SUFFIX) == true) {
            view.startPlayLocale(videoUrl, videoTitle,
                    VideoUtils.inferContentType(videoLocalOnLineUrl))
        } else if (videoUrl?.contains(CommonUtils.VIDEO_MP4_SUFFIX) == true) {
            view.startPlayLocale(videoUrl, videoTitle,
                    VideoUtils.inferContentType(videoLocalOnLineUrl))
        }
    }

    /**
     * 判断是否为在线视频，且资源ID不为空，需要通过资源ID请求视频url
     */
    private fun getUrlByVideoId(): Boolean {
        // Under this flag any http source with a videoId needs a request. Otherwise videoUrl must
        // be non-null and not start with "http", because a null videoUrl makes the comparison with
        // false fail.
        if (CAppProxy.isRalmeRen) {
            if (!videoId.isNullOrEmpty() &&
                    "httpScource" == videoSourceType) {
                return true
            }
        } else {
            if (!videoId.isNullOrEmpty() &&
                    "httpScource" == videoSourceType &&
                    videoUrl?.startsWith("http") == false) {
                return true
            }
        }

        return false
    }

    /**
     * 是否为本地视频，否则即为在线视频
     */
    fun isLocalVideoSource(): Boolean {
        return "localSource" == videoSourceType
    }

    fun readLastPosition() {
        launchWithoutError {
            val lastPosition =
                    MediaPositionHelper.getVideoPosition(videoCourseId, videoResourceId)
            view.startSeekLastPosition(lastPosition)
        }
    }

    fun autoAdjustNetworkPlayUri(defaultUri: String?, context: Context?): String? {
        // Without alternative definitions the caller's URI is returned unchanged.
        if (null == videoAudibilityUris) {
            return defaultUri
        }
        val indexStr: String? = SharedPreferencesUtil.getString(context,
                "COMMON_SHARE_VIDEODEFINITION_MARK")
        // A saved definition choice wins. Without one, a fast mobile network or wifi picks
        // the high level, and anything else picks the standard one.
        if (!indexStr.isNullOrEmpty()) {
            // The saved string is parsed into a definition index and mapped to a URI by
            // matchAudibility.
            val index = StringUtils.parseInt(indexStr)
            return videoAudibilityUris?.matchAudibility(index)
        } else {
            return if (NetWorkUtils.isFastMobileNetwork(context) || ("wifi"
                            == NetWorkUtils.getNetworkTypeName(context))) {
                videoAudibilityUris?.matchAudibility(IVideoAudibility.HIGHT)
            } else {
                videoAudibilityUris?.matchAudibility(IVideoAudibility.STANDARD)
            }
        }
    }

    /**
     * Subclasses that override this should call super, or the 60-second timer never starts.
     */
    open fun recordVideoCourseWarePlay(currTime: Long) {
        startCounting()
    }

    open fun recordVideoCourseWareLoad(currTime: Long) {
    }

    /**
     * Stops the loop and sends one final record right away, so time since the last tick is not
     * lost.
     */
    open fun recordVideoCourseWarePause(currentPosition: Long) {
        stopCounting()
        CAnalyticsApi.trackVideoRecord(videoCourseId, videoResourceId)
    }

    open fun recordVideoCourseWareStop(currTime: Long) {
        stopCounting()
        CAnalyticsApi.trackVideoRecord(videoCourseId, videoResourceId)
    }

    open fun recordVideoCourseWareSeek(srcTime: Long, dstTime: Long) {
    }

    /**
     * clear() disposes the RxBus subscription. cancel() ends the shared job, which stops the timer
     * and any pending position read or save.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        compositeDisposable.clear()
        //关闭计时器协程
        cancel()
    }

    fun saveLastPosition(isCompleted: Boolean, position: Long) {
        var mPosition = position
        // A finished video is stored at 0, so the next readLastPosition seeks to the start.
        if (isCompleted) mPosition = 0L
        launchWithoutError {
            MediaPositionHelper.saveVideoPosition(
                    videoCourseId,
                    videoResourceId,
                    mPosition)
        }
    }

    open fun trackSpeedChangeEvent(srcSpeed: String?, dstSpeed: String?, currentTime: Long) {

    }

    fun translateToLocalMode(entity: DownloadItem) {
        // Nothing changes unless the course matches and the downloaded m3u8 exists at entity.path.
        if (!(entity.courseId == videoCourseId && DownloadUtil.checkLocalM3u8Exit(entity.path))) {
            return
        }
        val localVideoUrl = DownloadUtil.appendM3u8Path(entity.path)
        if (!localVideoUrl.isNullOrEmpty()) {
            // The local path replaces the play URL, and the old URL is kept for content-type
            // inference. After this, isLocalVideoSource returns true.
            videoUrl = localVideoUrl
            videoLocalOnLineUrl = entity.url
            videoSourceType = "localSource"
            view.autoSwitchLocalUrl()
            playLocalVideo()
        }
    }

    /**
     * Hook for subclasses. In the base class it does nothing, so a video that needs a URL request
     * never starts here.
     */
    protected open fun doRquestVideoPlayUrl() {
    }

    /**
     * 开启计时器
     */
    private fun startCounting() {
        // Cancelling any earlier loop first means repeated play events keep only one timer
        // running.
        stopCounting()
        // Sends a record immediately, then once every 60 seconds until the loop is cancelled or
        // the presenter is destroyed.
        timer = launchWithoutError {
            while (isActive) {
                CAnalyticsApi.trackVideoRecord(videoCourseId, videoResourceId)
                //每隔60秒发送一次学习时长
                delay(60 * 1000)
            }
        }
    }

    private fun stopCounting() {
        if (null != timer && timer!!.isActive) {
            timer!!.cancel()
        }
    }

    private fun getUserName(): String? {
        return CAppProxy.getEnvironment().userName
    }
}
