/*
 * Shows a course unit's vertical page in a WebView and places a native video player over the page
 * element of the chosen video block. The presenter loads data and returns JSON through loadData,
 * which installs a CourseVerticalClient. Its goToBlock routes page taps: exam, discussion and
 * other blocks release video and navigate away, while video blocks measure their element through
 * JavaScript, move video_card over it and ask the presenter for play URLs, which come back in
 * updateVideoView. The video_card tag holds the current block id and is shared by player
 * callbacks, top-bar buttons and presenter updates, while orientation changes swap between the
 * page and full-screen video.
 */
package com.ralmeren.mcourse.views.unit.vertical

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import com.huawei.common.base.BaseLazyFragment
import com.huawei.common.base.model.course.BlockModel
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.DiscussionData
import com.huawei.common.base.model.course.ExamData
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.h5.H5ChromeClient
import com.huawei.common.h5.JSAndroidBridge
import com.huawei.common.h5.JSResponse
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.library.listener.CommonOrientationManager
import com.huawei.common.library.videoplayer.contract.FullScreenView
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.listener.IProgressListener
import com.huawei.common.library.videoplayer.listener.VideoAllCallBack
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.model.VideoAudibilityUris
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.getDp
import com.huawei.common.utils.js.JavascriptStrings
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.cache.TopicCache
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.widget.image.DragToFinishFullImageActivity
import com.huawei.common.widget.load.WaitingDialog
import com.huawei.common.widget.view.PagerWebView
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.unit.CourseUnitNavigationActivity
import com.ralmeren.model.api.common.OKHttpHelper
import com.ralmeren.module.webview.WebViewUtils
import com.ralmeren.utils.common.GlideUtils

import com.google.gson.Gson

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_vertical.*

import org.json.JSONObject

class CourseVerticalFragment : BaseLazyFragment(), CourseVerticalContract.View, FullScreenView,
    IOrientContract, VideoAllCallBack, IProgressListener {

    /**
     * Set only in onConfigurationChanged, true in landscape; read by onBackPressed and by the note
     * button to choose between popup and note manager.
     */
    private var isFullScreen = false
    private var isNativeDev = false // 是否本地调试代码

    /**
     * Computed once at construction; isNativeDev is declared above it so it is already initialized
     * here. When false, the URL is the configured API host followed by the H5 mobile path, and
     * URL_TARGET is appended whenever the page loads.
     */
    private val baseUrl: String = if (isNativeDev) {
        "http://10.36.69.227:8080/"
    } else {
        val config = Config.getInstance()
        config.apiHostURL + config.h5MobileUrl
    }


    /**
     * Inflated once and handed to the player as its custom title in updateVideoView; its buttons
     * are wired in onViewCreated and its download icon is changed by updateDownloadState.
     */
    private val unitTopBar: View by lazy {
        View.inflate(context, R.layout.unit_video_topbar, null)
    }
    private val presenter: CourseVerticalPresenter by lazy { CourseVerticalPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so presenter.hasAudio and presenter.courseId are ready when
        // onViewCreated reads them; arguments come from newInstance.
        presenter.initData(arguments)
    }

    override fun onResume() {
        super.onResume()
        // The WebView resumes before the dialog check, so the page runs again even while the host
        // activity shows a dialog; only video resumption is skipped then.
        authen_webview.onResume()
        if (isDialogShow()) {
            return
        }
        // Lets a player that is still preparing start once ready; onPause turns this off so a
        // video prepared in the background does not start by itself.
        video_view.setStartAfterPrepared(true)
        // Video resumes only if the card is on screen or the player is in landscape, so a hidden
        // card does not restart playback.
        if ((video_card != null && video_card.visibility == View.VISIBLE) || video_view.isLandScape) {
            ExoVideoManager.getInstance().onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        authen_webview.onPause()
        video_view.setStartAfterPrepared(false)
        if (ExoVideoManager.getInstance().isPlaying) {
            ExoVideoManager.getInstance().onPause()
        }
    }

    private fun isDialogShow(): Boolean {
        val activity = activity
        return if (activity is CourseUnitNavigationActivity) {
            activity.isDialogShow()
        } else {
            false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the page and shows the top bar's title and back button; portrait does
        // the reverse.
        isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        val visible = if (!isFullScreen) View.VISIBLE else View.GONE
        authen_webview.visibility = visible
        val nvisible = if (isFullScreen) View.VISIBLE else View.GONE
        unitTopBar.findViewById<TextView>(R.id.title).visibility = nvisible
        unitTopBar.findViewById<ImageView>(R.id.back).visibility = nvisible
        context?.let {
            // Full-screen switching happens only when this fragment is resumed or its card is
            // visible, so an off-screen fragment does not take over the shared player.
            if (isResumed || (video_card != null && video_card.visibility == View.VISIBLE)) {
                ExoVideoManager.getInstance().changeFullScreen(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vertical, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is released, then both interface names are removed before the WebView is
        // destroyed by WebViewUtils.
        presenter.release()
        authen_webview.removeJavascriptInterface("JsAndroidBridge")
        authen_webview.removeJavascriptInterface("Android")
        WebViewUtils.destroyWebView(authen_webview)
    }

    override fun onLoadLazy() {
        // Loading waits until BaseLazyFragment calls this; the result arrives later through
        // loadData.
        presenter.loadData()
    }

    override fun onBackPressed(): Boolean {
        // Returning false means back was used up to leave full screen by forcing portrait; true
        // lets the host activity handle back.
        if (isFullScreen) {
            getOrientationManager()?.setForcePortrait()
            if (ExoVideoManager.getInstance().isPlaying) {
                if (video_card != null && video_card.visibility == View.VISIBLE) {
                    // While the visible card keeps playing, rotation is unlocked again so turning
                    // the device can re-enter full screen.
                    getOrientationManager()?.setRotationLocked(false)
                }
            }
            return false
        }
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WebViewUtils.setUserAgent(authen_webview)
        with(authen_webview.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            displayZoomControls = false
            // Compatibility mode lets a secure page load some insecure sub-resources instead of
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            this.userAgentString = AppConstant.getUserAgent()
        }
        authen_webview.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS

        authen_webview.webChromeClient = object : H5ChromeClient(activity) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                loading_progress.progress = newProgress
                // The bar hides only at exactly 100; any lower value shows it again, so a reload
                // brings it back.
                loading_progress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Returning true marks console messages as handled, so page logs are not passed to
                // the default console output.
                return true
            }
        }

        // The name must match the one removed in onDestroyView; calls from the page reach
        // jsBridge.onCalled.
        authen_webview.addJavascriptInterface(jsBridge, "JsAndroidBridge")
        video_view.setVideoAllCallBack(this)
        // Decided once per view creation; a later change in presenter.hasAudio does not update the
        // icon.
        unitTopBar.findViewById<ImageView>(R.id.iv_audio).visibility =
            if (presenter.hasAudio()) View.VISIBLE else View.GONE
        unitTopBar.findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        unitTopBar.findViewById<ImageView>(R.id.iv_download).setOnClickListener {
            // Every top-bar button acts only when the card tag is a block id string and the host
            // is CourseUnitNavigationActivity; otherwise the tap does nothing.
            if (video_card?.tag is String && activity is CourseUnitNavigationActivity) {
                (activity as CourseUnitNavigationActivity).downloadItem(video_card?.tag as String)
            }
        }
        unitTopBar.findViewById<ImageView>(R.id.iv_audio).setOnClickListener {
            if (video_card?.tag is String && activity is CourseUnitNavigationActivity) {
                val tag = video_card?.tag as String
                // The current playback position is passed so audio continues from the same point.
                val currentPosition = ExoVideoManager.getInstance().currentPosition
                (activity as CourseUnitNavigationActivity).goToAudio(tag, currentPosition, false)
            }
        }
        unitTopBar.findViewById<ImageView>(R.id.iv_note).setOnClickListener {
            if (video_card?.tag is String && activity is CourseUnitNavigationActivity) {
                val blockId = video_card?.tag as String
                val currentPosition = ExoVideoManager.getInstance().currentPosition
                presenter.getBlockModel(blockId)?.let {
                    // In full screen the player controls are hidden and a popup is shown over the
                    // video; in the small window playback is paused first so the recorded position
                    // stays valid.
                    if (isFullScreen) {
                        ExoVideoManager.getInstance().listener()?.playerView?.hideController()
                        (activity as CourseUnitNavigationActivity).showPopWindow(it.id)
                    } else {
                        onPause() // 当小窗口播放时，暂停视频，记录位置
                        (activity as CourseUnitNavigationActivity).showNoteManager(
                            "note_type_video", it.id, currentPosition.toString()
                        )
                    }
                }
            }
        }

        // A null course id is checked as an empty string.
        if (NoteManager.getInstance().isCourseNoteEnable(presenter.courseId ?: "")) {
            unitTopBar.findViewById<ImageView>(R.id.iv_note).visibility = View.VISIBLE
        } else {
            unitTopBar.findViewById<ImageView>(R.id.iv_note).visibility = View.GONE
        }
    }

    override fun onVideoBuffering(position: Long) {
        (video_card?.tag as? String)?.let {
            presenter.trackPlayEvent("load_video", it, position, false)
        }
    }

    override fun onVideoPlay(position: Long) {
        (video_card?.tag as? String)?.let {
            presenter.trackPlayEvent("play_video", it, position, false)
        }
    }

    override fun onVideoPause(position: Long) {
        (video_card?.tag as? String)?.let {
            presenter.trackPlayEvent("pause_video", it, position, false)
        }
    }

    override fun onVideoAutoComplete(position: Long) {
        (video_card?.tag as? String)?.let {
            // Auto completion is the only play event reported with the completed flag set to true.
            presenter.trackPlayEvent("stop_video", it, position, true)
        }

        // 课程笔记 -- 视频全屏播放结束清除item
        if (NoteManager.getInstance().isCourseNoteEnable(presenter.courseId ?: "")) {
            (activity as CourseUnitNavigationActivity).dismissPopWindow()
        }
    }

    override fun onVideoSeek(startPosition: Long, endPosition: Long) {
        (video_card?.tag as? String)?.let {
            presenter.trackSeekEvent(it, startPosition, endPosition)
        }
    }

    override fun onSpeedChange(srcSpeed: String?, dstSpeed: String?, currentTime: Long) {
        (video_card?.tag as? String)?.let {
            presenter.trackSpeedEvent(it, currentTime, srcSpeed, dstSpeed)
        }
    }

    override fun onVideoComplete(isComplete: Boolean, position: Long) {
        // Takes the block id from the player's playTag instead of the card tag; updateVideoCard
        // sets mPlayTag to the same id as the tag.
        video_view?.videoManager?.playTag?.let {
            presenter.trackPlayEvent("stop_video", it, position, isComplete)
        }
    }

    override fun onViewReleased() {
        // Hiding the card lets the page element underneath show again once the player is released.
        video_card?.isVisible = false
    }

    override fun seekToLastPosition() {
        if (video_card?.tag is String) {
            // The presenter looks up stored progress; a result comes back through
            // updateVideoProgress.
            presenter.checkPlayProgress(video_card?.tag as String)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the code passed in showCreateThread, so only a successful new post
        // triggers the reload.
        if (requestCode == 0 && resultCode == CommonRouter.RESULT_CREATE_POST_SUCCESS) {
            authen_webview.loadUrl("$baseUrl$URL_TARGET") // 返回时刷新页面
        }
    }

    override fun loadData(json: String?) {
        // A new client bound to this JSON is installed on every call, and it must be set before
        // loadUrl so the first page load already uses it.
        authen_webview.webViewClient = object : CourseVerticalClient(json) {
            override fun goToBlock(blockId: String) {
                val block = presenter.getBlockModel(blockId)
                // Branch order matters: the exam type is tested before the data class, and a null
                // block falls through to the last branch, which navigates with a null block.
                when {
                    block?.type == BlockType.EXAM -> {
                        destroyVideoView()
                        BaseRouter.showExamDetail(context, (block.data as? ExamData)?.examId)
                    }
                    block?.data is VideoData -> {
                        // True only when the card already carries this block id and is visible, so
                        // tapping the block already shown does nothing; a null card gives false.
                        val showing = video_card?.tag == blockId
                                && (video_card == null || video_card.visibility == View.VISIBLE)
                        if (!showing) {
                            // If the element cannot be measured, the unit is opened on its own
                            // screen instead of inline.
                            updateVideoCard(blockId) { data ->
                                if (data) {
                                    getOrientationManager()?.setRotationLocked(false)
                                    buildVideoView(block)
                                } else {
                                    destroyVideoView()
                                    CourseRouter.goToCourseOneUnit(context, block)
                                }
                            }
                        }
                    }
                    block?.data is DiscussionData -> { // 单独处理讨论
                        destroyVideoView()
                        CommonRouter.showSingleTopicActivity(
                            activity as Context?, presenter.courseId, (block.data as? DiscussionData)?.topicId
                        )
                    }
                    else -> {
                        destroyVideoView()
                        CourseRouter.goToCourseOneUnit(context, block)
                    }
                }
            }

            override fun createThread(blockId: String) {
                val block = presenter.getBlockModel(blockId)
                // Only discussion blocks start a thread; the presenter is asked for the topic of
                // the block's course and topic id, and other block types are ignored.
                if (block?.data is DiscussionData) {
                    val data = block.data as DiscussionData
                    val topicId = data.topicId
                    presenter.getThreadTopic(block.courseId, topicId)
                }
            }

        }
        authen_webview.loadUrl("$baseUrl$URL_TARGET") // 开始加载页面
    }

    override fun getOrientationManager(): CommonOrientationManager? {
        // Null when the host does not implement IOrientContract, so every ?. call on the result
        // then does nothing.
        return (activity as? IOrientContract)?.getOrientationManager()
    }

    override fun onProgressUpdated(position: Long, duration: Long) {
        Log.d("onProgressUpdated", "position: $position, duration: $duration")
        // A zero or negative duration is skipped, avoiding division by zero.
        if (duration > 0) {
            // Integer percent: position 48000 and duration 60000 give 4800000 / 60000 = 80, which
            // meets the threshold; 47999 gives 79 and does not. Every update at or above 80 posts
            // again.
            val percent = (position * 100 / duration).toInt()
            if (percent >= 80) {
                //视频播放进度达到80%认为完成
                (activity as? IVideoCompleteContract)?.postCompletionInstantly(
                    video_card?.tag as? String
                )
            }
        }
    }

    internal fun updateVideoCard(blockId: String, callback: ((Boolean) -> Unit)? = null) {
        // The script result arrives asynchronously as a JSON string; a missing element gives the
        // string null, which JSONObject rejects, so the callback receives false through the catch.
        authen_webview.evaluateJavascript(JavascriptStrings.getElementRectById(blockId), object : ValueCallback<String> {
            override fun onReceiveValue(value: String?) {
                // A null or empty result also reports false, leaving card and tag unchanged.
                if (value.isNullOrEmpty()) {
                    callback?.invoke(false)
                    return
                }

                try {
                    val json = JSONObject(value)
                    val width = json.getDouble("width")
                    val height = json.getDouble("height")
                    val left = json.getDouble("left")
                    val top = json.getDouble("top")
                    val scrollY = authen_webview.scrollY

                    // The card's layout params are cast to AbsoluteLayout.LayoutParams, so its
                    // parent must be an AbsoluteLayout; assigning them back triggers a new layout.
                    video_card?.run {
                        (layoutParams as AbsoluteLayout.LayoutParams).apply {
                            // Each size is increased by one before rounding: width 319.4 becomes
                            // 320.4, rounds to 320, then is converted by getDp.
                            this.width = (width + 1).roundToInt().getDp()
                            this.height = (height + 1).roundToInt().getDp()
                            x = left.toInt().getDp()
                            // The element's top is added to the WebView's current vertical scroll,
                            // so it is treated as relative to the visible area; left gets no
                            // horizontal scroll.
                            y = scrollY + top.toInt().getDp()
                        }.let {
                            layoutParams = it
                        }
                    }

                    video_card?.visibility = View.VISIBLE
                    // Card tag and player play tag are set only after placement succeeds; all
                    // other methods read the current block from here.
                    video_card?.tag = blockId
                    video_view?.mPlayTag = blockId
                    callback?.invoke(true)
                } catch (e: Exception) {
                    callback?.invoke(false)
                }
            }
        })
    }

    internal fun buildVideoView(blockModel: BlockModel) {
        // The cast assumes a video block; goToBlock calls this only in its VideoData branch.
        val videoData = blockModel.data as VideoData
        unitTopBar.findViewById<TextView>(R.id.title).text = blockModel.displayName
        // The presenter answers with updateVideoView once play URLs are known.
        presenter.doRquestVideoPlayUrl(videoData, blockModel)
    }

    override fun updateVideoView(data: VideoData, blockModel: BlockModel) {
        val uris = VideoAudibilityUris()
        // Each quality level gets its own URL, and the initial selection is the one matching the
        // default video URL.
        uris.addDefault(data.videoUrl)
        uris.addFaster(data.extremeUrl)
        uris.addSmooth(data.lowUrl)
        uris.addStandard(data.mediumUrl)
        uris.addHigh(data.highUrl)
        video_view.setAudibility(uris, uris.matchAudibility(data.videoUrl))
        video_view.setUp(DownloadUtil.getVideoPlayUrl(data.videoUrl, data.videoId), blockModel.displayName)
        video_view.setCustomTitle(unitTopBar)
        video_view.setVideoCover(data.thumbnail_url)
        video_view.setAllowTouchWiget(true)
        video_view.setProgressListener(this)
        // Starts playback right after setup, without waiting for a user tap.
        video_view.onPlayOrPauseClick()
        video_view.openVideoListener = {
            if (video_view.isLandScape) {
                video_view.goBack()
            } //去列表页面时，若全屏则退出全屏
            presenter.openVideoList(video_view.context, blockModel.id)
        }
        // Checks the download state so the top-bar icon matches; the result arrives in
        // updateDownloadState.
        presenter.checkDownloadState(blockModel.blockId)
    }

    override fun execEventDispatch(eventName: String?, eventParams: String?) {
        // Null event names or parameters are sent as empty strings.
        JSAndroidBridge.execEventDispatch(authen_webview, eventName ?: "", eventParams ?: "")
    }

    private val jsBridge = object : JSAndroidBridge() {
        override fun onCalled(response: JSResponse) {
            // Page calls arrive on a WebView background thread, so all handling runs on the UI
            // thread; calls are dropped when no activity is attached.
            activity?.runOnUiThread {
                when (response.handler) {
                    "discussion" -> {
                        response.action.let { action ->
                            when (action) {
                                "ShowThreadDetail" -> {
                                    // The parameters are written back to a JSON string and parsed
                                    // by Gson into a DiscussionThread.
                                    val threadJson = response.parameters?.toJSONString()
                                    destroyVideoView()
                                    val thread = Gson().fromJson(threadJson, DiscussionThread::class.java)
                                    CommonRouter.showCourseDiscussionDetail(
                                        context, thread.courseId, thread
                                    )
                                }
                                "getTopicText" -> {
                                    val topicId = response.parameters?.getString("topic_id")
                                    val name = TopicCache.getTopicName(topicId ?: "")
                                    val value = JSONObject().put("topic_text", name).toString()
                                    // The reply is sent through the bridge callback as an object
                                    // with a single topic_text field.
                                    execCallBackFunction(authen_webview, response, value)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    "HTMLHandler" -> {
                        response.action.let { action ->
                            when (action) {
                                "IFrameHeightDidChange" -> if (video_card?.tag is String) updateVideoCard(
                                    video_card?.tag as String
                                )
                                else -> {
                                }
                            }
                        }
                    }
                    "common" -> { // common
                        response.parameters?.let { params ->
                            val method = params.getString("method")
                            // A fixed portal origin inside the requested URL is replaced with the
                            // configured API host before any check.
                            var url = params.getString("url")
                            if (url.contains("https://learning-portal.example")) {
                                val apiHostURL = Config.getInstance().apiHostURL
                                url = url.replace("https://learning-portal.example", apiHostURL)
                            }

                            val webView = requireView().findViewById<PagerWebView>(R.id.authen_webview)
                            val callBack = getNetworkCallback(webView, response)
                            // Only GET requests whose host matches the configured API host are
                            // sent; any other request is ignored and the page gets no reply.
                            if (method == "GET" && isApiHostUrl(url)) {
                                OKHttpHelper.doGetAsync(url, false, callBack)
                            }
                        }
                    }
                    "commonUIHandler" -> { // ui

                        response.action?.let { action ->
                            when (action) {
                                "showFullImage" -> {
                                    response.parameters?.let { params ->
                                        val images = params.getJSONArray(KEY_IMAGES).toJavaList(String::class.java)
                                        val index = params.getIntValue(KEY_INDEX)
                                        // Opening waits 200 ms, then runs on the main thread and
                                        // only if the fragment is still resumed; the disposable
                                        // goes to the presenter so it can be cancelled.
                                        val disposable = Observable.timer(200, TimeUnit.MILLISECONDS)
                                            .compose(RxTools.ioToMain()).subscribe {
                                                if (isResumed) {
                                                    destroyVideoView()
                                                    DragToFinishFullImageActivity.showFullImage(activity, images, index, false)
                                                }
                                            }

                                        presenter.addDisposable(disposable)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }

        private val KEY_IMAGES = "images"
        private val KEY_INDEX = "index"
    }

    internal fun destroyVideoView() {
        // Releases every player held by the shared manager, not only this card's player.
        ExoVideoManager.getInstance().releaseAllVideos()
    }

    override fun updateVideoProgress(blockId: String, position: Long) {
        // A stored position is applied only if the card still shows the block it was requested
        // for.
        if (video_card?.tag == blockId) {
            ExoVideoManager.getInstance().seekTo(position)
        }
    }

    override fun updateDownloadState(blockId: String, state: Int) {
        if (video_card?.tag == blockId) {
            // Done shows the finished icon, in-progress shows an animated GIF, and any other state
            // shows the plain download icon.
            when (state) {
                DownloadHelper.STATE_DONE -> {
                    unitTopBar.findViewById<ImageView>(R.id.iv_download).setImageResource(R.drawable.ic_downfinish)
                }
                DownloadHelper.STATE_ING -> {
                    GlideUtils.loadSimpleGif(R.drawable.ic_downloading, unitTopBar.findViewById(R.id.iv_download))
                }
                else -> {
                    unitTopBar.findViewById<ImageView>(R.id.iv_download).setImageResource(R.drawable.ic_down)
                }
            }
        }
    }

    override fun showWaitingDialog() {
        // The block given to WaitingDialog stops the topic request through the presenter; the
        // dialog is shown under DIALOG_TAG so hideWaitingDialog can find it.
        WaitingDialog {
            presenter.stopGetThreadTopic()
        }.show(childFragmentManager, DIALOG_TAG)
    }

    override fun hideWaitingDialog() {
        (childFragmentManager.findFragmentByTag(DIALOG_TAG) as DialogFragment).dismiss()
    }

    override fun showCreateThread(courseId: String?, topic: DiscussionTopic?) {
        destroyVideoView()
        // Video is released before leaving; request code 0 is what onActivityResult checks for.
        CommonRouter.showCourseDiscussionAddPost(this, courseId, topic, 0)
    }

    override fun showDownloadSuccess() {
        ToastUtils.toastShort(context, R.string.video_downoad_success)
    }


    companion object {
        private const val DIALOG_TAG: String = "waiting"

        private const val URL_TARGET: String = "coursevertical"

        fun newInstance(courseId: String?, blockId: String?) =
            CourseVerticalFragment().apply {
                // This bundle becomes the arguments passed to presenter.initData in onCreate.
                arguments = bundleOf(
                    "edxCourseId" to courseId,
                    "edxBlockId" to blockId
                )
            }
    }

    fun seekNotePosition(positionStr: String?) {
        positionStr?.let {
            // A null string does nothing; 0L is passed as the fallback value for parsing.
            val position = NumberHelper.parseLong(it, 0L)
            video_view.seekTo(position)
        }
    }

    private fun getVideoId(): String? {
        return video_card?.tag as? String
    }

    private fun isApiHostUrl(url: String?): Boolean {
        // Accepts only http or https URLs whose host equals the configured API host ignoring case;
        // port and path are not compared, and a null configured host returns false.
        if (url.isNullOrEmpty()) return false
        val target = Uri.parse(url)
        val apiHost = Uri.parse(Config.getInstance().apiHostURL ?: return false)
        val scheme = target.scheme?.toLowerCase() ?: return false
        if (scheme != "http" && scheme != "https") return false
        val host = target.host ?: return false
        return host.equals(apiHost.host, ignoreCase = true)
    }
}
