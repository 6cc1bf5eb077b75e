/*
 * Runs an audio player screen: it connects to MusicPlayService through a MediaBrowserCompat, sends
 * user actions to the session's transport controls, and passes session callbacks back to the view.
 * initData must run first. It reads the course fields and the audio queue from the bundle or the
 * course cache, sets up the view, and only then connects. onConnected builds the controller and
 * then either resets the player or resends the queue. updateMediaPlayQueue is the one path that
 * hands the queue and selected index to the service. Playback position is read from the
 * ExoPlayback singleton and polled once a second while the seek-bar scheduler runs, and everything
 * is released in onDestroy.
 */
package com.huawei.common.library.audio.presenter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.library.audio.MusicPlayService
import com.huawei.common.library.audio.contract.AudioCoursePlayContract
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.library.audio.playback.PlaybackManager
import com.huawei.common.library.audio.util.AudioEntityFactory
import com.huawei.common.library.db.business.AudioRecordBiz
import com.huawei.common.library.videoplayer.utils.MediaPositionHelper
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.ktx.launchWithoutError
import com.huawei.common.utils.rxjava.SimpleObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * 音频播放基础类
 */
abstract class BaseAudioPlayPresenter(val mBaseView: AudioCoursePlayContract.View, val mContext: Context) : AudioCoursePlayContract.Presenter, DefaultLifecycleObserver, CoroutineScope {
    /**
     * Compared with the session extra "new_queue_id" and with ExoPlayback's currentQueueId to tell
     * whether the service already holds this course's queue.
     */
    var courseId: String? = null
    var courseCover: String? = null
    var courseTitle: String? = null
    var isFromVideo: Boolean = false
    var from: String? = null
    var isFromAudioCourse: Boolean = false
    var currentComponent: CourseComponent? = null
    /**
     * Stays at UNKNOWN_DEFAULT_INDEX unless the bundle supplies an index. That sentinel makes
     * initData and onConnected fall back to the index of the item the player is currently on.
     */
    var defaultIndex = PlaybackManager.UNKNOWN_DEFAULT_INDEX
    var courseType: String? = null

    /**
     * Holds only the one-second progress ticker. startSeekBarScheduler overwrites it in
     * onSubscribe and stopSeekBarScheduler disposes it.
     */
    var disposable: Disposable? = null

    /**
     * Collects one-off subscriptions such as the last-played lookup in changeMusicQueue. It is
     * cleared on release.
     */
    protected val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    companion object {
        // 间隔时间
        private const val PROGRESS_UPDATE_INTERNAL = 1000L
    }

    /**
     * Assigned only at the end of initData, so releasePresenter relies on initData having run.
     */
    lateinit var browser: MediaBrowserCompat

    /**
     * Stays null until the browser connects, so each transport call uses safe calls and does
     * nothing before connection.
     */
    var controller: MediaControllerCompat? = null

    /**
     * Registered in onConnected and unregistered in releasePresenter; it forwards every session
     * update to the view.
     */
    private val controlCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            mBaseView.updatePlaybackState(state)
            // Duration comes from the ExoPlayback singleton, not from the state object, so every
            // state change also refreshes the total length.
            mBaseView.updateTimeLong(ExoPlayback.getInstance().duration)
            state?.apply {
                // A stopped state also moves the seek bar back to zero.
                if (state.state == PlaybackStateCompat.STATE_STOPPED) {
                    mBaseView.updateProgress(0)
                }
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            mBaseView.updateMediaMetadata(metadata)

            val mediaId = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            // The subclass maps the media id to a component; the id is null when the metadata is
            // null.
            updateCurrentComponent(mediaId)
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            // Events arriving without extras are dropped, including duration_ready, which does not
            // read them.
            extras ?: return
            event ?: return
            when (event) {
                "duration_ready" -> {
                    mBaseView.updateTimeLong(ExoPlayback.getInstance().duration)
                }
                "load_complete" -> {
                    // load_progress is in milliseconds and Long division truncates, so 12500
                    // becomes 12 seconds.
                    val bufferedSecond = extras.getLong("load_progress") / 1000
                    mBaseView.updateSecondaryProgress(bufferedSecond.toInt())
                }
            }
        }
    }

    /**
     * [MediaBrowserCompat.ConnectionCallback] 之 onConnected 做一些初始化工作, 例如更新播放队列等.
     */
    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // 创建 [controller], 注册 [controlCallback]; 课程不同则重置播放器,
            // 否则更新播放队列, 并从 session 中读取信息初始化UI (Metadata, PlaybackState 初始化)
            controller = MediaControllerCompat(mContext, browser.sessionToken)
            controller?.registerCallback(controlCallback)
            // A mismatch between this course and the queue the service holds resets the player
            // view. This includes a session with no extras while courseId is set.
            if (courseId != controller?.extras?.getString("new_queue_id")) {
                mBaseView.resetPlayer()
            } else {
                if (defaultIndex == PlaybackManager.UNKNOWN_DEFAULT_INDEX) {
                    // With no explicit index, the queue is resent at the item currently playing
                    // (-1 if none matches). Then duration, position, metadata and state are copied
                    // from the session so the screen matches ongoing playback.
                    val index = getCurrentIndex()
                    updateMediaPlayQueue(index)
                    mBaseView.updateTimeLong(ExoPlayback.getInstance().duration)
                    // The stream position is in milliseconds and the view takes whole seconds.
                    mBaseView.updateProgress((ExoPlayback.getInstance().currentStreamPosition / 1000).toInt())
                    mBaseView.updateMediaMetadata(controller?.metadata)
                    mBaseView.updatePlaybackState(controller?.playbackState)
                } else {
                    updateMediaPlayQueue(defaultIndex)
                }
            }
        }
    }

    abstract fun updateLearningUnit()

    abstract fun updateCurrentComponent(mediaId: String?)

    /**
     * Filled only by initData and read by every index lookup; nothing in this class removes
     * entries.
     */
    val courseAudios: ArrayList<MediaSessionCompat.QueueItem> by lazy { ArrayList<MediaSessionCompat.QueueItem>() }

    open fun initData(bundle: Bundle?) {
        bundle?.apply {
            courseId = getString("new_queue_id")
            courseCover = getString("new_queue_icon")
            courseTitle = getString("new_queue_title")
            from = getString("open_play_ui")
            isFromAudioCourse = getBoolean("id_from_audio")
            isFromVideo = getBoolean("is_from_video")
            defaultIndex = getInt("new_queue_default_index", PlaybackManager.UNKNOWN_DEFAULT_INDEX)
            courseType = getString("course_type")
            /**bundle 中没有音频列表时从缓存中读取*/
            var list: List<MediaSessionCompat.QueueItem>? = bundle.getParcelableArrayList<MediaSessionCompat.QueueItem>("new_queue")
            if (list.isNullOrEmpty()) {
                list = CEdxCourseCache.getCourseAudioListByCourseId(courseId)
            }
            // If the cache also returns null, courseAudios stays empty.
            list?.apply {
                courseAudios.addAll(this)
            }
            mBaseView.setIsFromAudioCourse(isFromAudioCourse)
            mBaseView.setAudioList(courseAudios, courseId)
            mBaseView.setCourseCover(courseCover)
            mBaseView.setCourseTitle(courseTitle)
            // An explicit index wins. Otherwise, if the service is playing this same course, the
            // view starts at the service's current index.
            if (defaultIndex == PlaybackManager.UNKNOWN_DEFAULT_INDEX && isSameCourse()) {
                //如果服务中播放的和当前的是同一门课程,
                // 把mDefaultIndex设置成服务中目前播放的index
                mBaseView.setDefaultIndex(getCurrentIndex())
            } else {
                mBaseView.setDefaultIndex(defaultIndex)
            }
            // Origin and course type are recorded with the router before connecting.
            CommonRouter.setMusicPlayServiceOrigin(mContext, isFromAudioCourse)
            CommonRouter.setMusicCourseType(mContext, courseType)
            //检查悬浮窗权限
            mBaseView.checkFloatingPermission()

        }
        // Created only after the bundle is processed, so onConnected sees the filled courseId and
        // courseAudios. A null bundle still creates and connects the browser.
        browser = MediaBrowserCompat(mContext, ComponentName(mContext, MusicPlayService::class.java), connectionCallback, null)
        browser.connect()
    }

    /**
     * 释放资源
     */
    private fun releasePresenter() {
        // Only playback opened from a video is stopped when the screen goes away; otherwise audio
        // keeps playing in the service.
        if (isFromVideo) {
            controller?.transportControls?.stop()
        }
        browser.disconnect()
        controller?.unregisterCallback(controlCallback)
        disposable?.dispose()
        compositeDisposable.clear()
        // Cancels this presenter's coroutine scope.
        cancel()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        releasePresenter()
    }

    override fun clickPlayOrPause() {
        // Null before the controller exists or when the session reports no state.
        val playbackState = controller?.playbackState
        if (playbackState == null) {
            //没有播放状态时重置播放器
            mBaseView.resetPlayer()
        } else {
            when (playbackState.state) {
                // Buffering counts as playing, so it pauses and the ticker is stopped to freeze
                // the seek bar. Other states such as error fall through with no action.
                PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING -> {
                    controller?.transportControls?.pause()
                    stopSeekBarScheduler()
                }
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_NONE -> {
                    controller?.transportControls?.play()
                    startSeekBarScheduler()
                }
            }
        }
    }

    override fun clickLast() {
        // With a single item, skipping is ignored. An empty list still forwards the skip to the
        // service.
        if (courseAudios.size == 1) {
            return
        }
        controller?.transportControls?.skipToPrevious()
    }

    override fun clickNext() {
        if (courseAudios.size == 1) {
            return
        }
        controller?.transportControls?.skipToNext()
    }

    override fun loadPrev() {
    }

    override fun loadNext() {
    }

    /**
     * 当选择的Item更新时，触发。
     *
     * @param queueId 队列中的index
     */
    override fun clickItem(queueId: Long?, mediaId: String?) {
        //如果当前播放的item与目前item相同，则直接播放
        if (mediaId == ExoPlayback.getInstance().currentMediaId) {
            // When the tapped item is already the current one, playback resumes only from none,
            // stopped or paused; a playing or buffering item is left as it is.
            val playbackState = controller?.playbackState
            if (playbackState?.state == PlaybackStateCompat.STATE_NONE
                || playbackState?.state == PlaybackStateCompat.STATE_STOPPED
                || playbackState?.state == PlaybackStateCompat.STATE_PAUSED) {
                controller?.transportControls?.play()
            }
        } else {
            // A different item is reached by queue id; a null id does nothing.
            if (queueId != null) {
                controller?.transportControls?.skipToQueueItem(queueId)
            }
        }
    }

    abstract override fun goToDownload()

    /**
     * 滑动改变播放进度, 需要跳转
     */
    override fun seekToPosition(position: Long?) {
        position?.let {
            // The view gives seconds and the session seeks in milliseconds, so 90 becomes 90000.
            controller?.transportControls?.seekTo(it * 1000)
        }

    }

    override fun stop() {
        controller?.transportControls?.stop()
    }

    override fun startSeekBarScheduler() {
        // Disposing first keeps repeated calls from leaving two tickers running.
        stopSeekBarScheduler()
        // The first tick comes after 1000 ms. Ticks are produced on the io scheduler and delivered
        // on the main thread because they touch the view.
        Observable.interval(PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Long>() {

                override fun onSubscribe(d: Disposable) {
                    this@BaseAudioPlayPresenter.disposable = d
                }

                override fun onNext(t: Long) {
                    mBaseView.updateProgress((ExoPlayback.getInstance().currentStreamPosition / 1000).toInt())
                }

            })
    }

    override fun stopSeekBarScheduler() {
        disposable?.dispose()
    }

    override fun changeMusicQueue(intent: Intent?) {
        if (intent == null) {
            return
        } else {
            // The extra is removed once read, so handling the same intent again does not jump a
            // second time.
            val newDefaultIndex = intent.getIntExtra("new_queue_default_index", PlaybackManager.UNKNOWN_DEFAULT_INDEX)
            intent.removeExtra("new_queue_default_index")
            if (newDefaultIndex != PlaybackManager.UNKNOWN_DEFAULT_INDEX) {
                updateMediaPlayQueue(newDefaultIndex)
            } else {
                val currentCourseId = controller?.extras?.getString("new_queue_id")
                // If this course is already playing a known item, the queue is resent at that
                // item's position, leaving playback where it is.
                if (TextUtils.equals(courseId, currentCourseId)
                    && ExoPlayback.getInstance().isPlaying
                    && EmptyHelper.isNotEmpty(ExoPlayback.getInstance().currentMediaId)) {
                    for (item in courseAudios) {
                        val itemMediaId = item.description.mediaId
                        if (TextUtils.equals(itemMediaId, ExoPlayback.getInstance().currentMediaId)) {
                            updateMediaPlayQueue(courseAudios.indexOf(item))
                            return
                        }
                    }
                }

                // Otherwise the record store is asked for the last played media id in this course.
                // Its matching index is sent, or 0 when the id is not in the list.
                AudioRecordBiz.rxGetLastPlayMusicInQueue(mContext.applicationContext, courseId)
                    .subscribe(object : SimpleObserver<String>() {

                        // Set by onNext so that onComplete does not send a second update after an
                        // index was already chosen.
                        private var received = false

                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onNext(lastPlayMusicId: String) {
                            received = true
                            for (item in courseAudios) {
                                if (TextUtils.equals(item.description.mediaId, lastPlayMusicId)) {
                                    updateMediaPlayQueue(courseAudios.indexOf(item))
                                    return
                                }
                            }
                            updateMediaPlayQueue(0)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // Completion without any item sends index 0, which covers a query that
                            // finds no record.
                            if (!received) {
                                updateMediaPlayQueue(0)
                            }
                        }

                    })
            }
        }
    }

    override fun updateMediaPlayQueue(index: Int?) {
        // A null index or one past the end is ignored; with 3 items, index 3 is dropped. Negative
        // values are not checked here.
        if (index == null || index >= courseAudios.size) {
            return
        }
        // The view derives its button state from the index and the queue size.
        mBaseView.updateButtonState(index, courseAudios.size)
        // Caches the list so a later initData whose bundle lacks the list can restore it.
        CEdxCourseCache.saveCourseAudioList(courseId, courseAudios)
        val bundle = Bundle()
        // Setting the class loader is needed so the parcelable queue entries can be unparceled
        // from the bundle.
        bundle.classLoader = mContext.classLoader
        // 传递数据，更新信息
        bundle.putString("new_queue_title", courseTitle)
        bundle.putString("new_queue_id", courseId)
        bundle.putInt("new_queue_index", index)
        bundle.putString("new_queue_icon", courseCover)
        // The full list is attached only below MAX_BUNDLE_AUDIO_COUNT. Larger queues send just the
        // title, id, index and icon.
        if (courseAudios.size < PlaybackManager.MAX_BUNDLE_AUDIO_COUNT) {
            bundle.putParcelableArrayList("new_queue_version22", AudioEntityFactory.buildForApi22(courseAudios))
        }
        // Sent as a custom session command; it does nothing while the controller is null.
        controller?.sendCommand("command_update_media_queue", bundle, null)

    }

    /**
     * 记录当前的播放位置，以便续播。
     */
    override fun saveProgress() {
        // Runs on this scope's main dispatcher. The position is read once and saved under both the
        // audio media id and the block id derived from it, so the audio and video resume stores
        // agree.
        launchWithoutError {
            val currentMediaId = ExoPlayback.getInstance().currentMediaId
            val currentStreamPosition = ExoPlayback.getInstance().currentStreamPosition
            val itemId = CommonUtils.getBlockIdFromMediaId(currentMediaId)
            MediaPositionHelper.saveAudioPosition(courseId, currentMediaId, currentStreamPosition)
            MediaPositionHelper.saveVideoPosition(courseId, itemId, currentStreamPosition)
        }
    }

    /**
     * Compares courseType with a literal tag; a null type gives false.
     */
    fun isXiMa(): Boolean {
        return (courseType == "ximalaya")
    }

    /**
     * Same literal-tag check as isXiMa, for a different course type.
     */
    fun isOldMicro(): Boolean {
        return (courseType == "old_micro")
    }

    /**
     * Linear scan for the first item whose media id equals the player's current one. It returns -1
     * when none matches or the list is empty.
     */
    fun getCurrentIndex(): Int {
        for (item in courseAudios) {
            if (item.description.mediaId == ExoPlayback.getInstance().currentMediaId) {
                return courseAudios.indexOf(item)
            }
        }
        return -1
    }

    /**
     * True when the playback singleton's queue id equals this course's id, including when both are
     * null.
     */
    private fun isSameCourse(): Boolean {
        return courseId == ExoPlayback.getInstance().currentQueueId
    }

    /**
     * Pairs a SupervisorJob with Dispatchers.Main.immediate, so coroutines launched here run on
     * the main thread, at once if already on it. A failing child does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main.immediate
}
