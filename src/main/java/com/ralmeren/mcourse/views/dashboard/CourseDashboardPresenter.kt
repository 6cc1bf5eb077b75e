/*
 * Drives the course dashboard screen: initData reads the course id, name and cover from the
 * bundle, shows them, then starts three independent requests for course info, the outline merged
 * with completed blocks, and progress. When the outline arrives, its video blocks are collected
 * and their ids are sent in one batch request. The returned URLs are written back into the blocks,
 * the audio list is rebuilt in the course cache, and the view is told to set up download and
 * audio. An RxBus subscription reloads the outline without cache on a load-outline event. Every
 * subscription is handed to addDisposableObserver, and every public method relies on initData
 * having set mCourseId.
 */
package com.ralmeren.mcourse.views.dashboard

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseBaseInfo
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.x_download_block_set
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.library.db.business.ScreenCaptureBiz
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.LevelType
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.Progress
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.utils.CourseStatusUtil
import com.ralmeren.mcourse.utils.LastAccessManager
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.module.db.bissiness.LastStudyDBBiz
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.other.ComponentUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CourseDashboardPresenter: BaseRxPresenter<ICourseDashboardView>() {

    /**
     * Created on first access, so no API instance is fetched until a request is made.
     */
    private val courseAPI by lazy { CourseAPI.getInstance() }

    /**
     * Stays null until initData gets a bundle; getCourseInfo and getOutlineWithCompletion return
     * early on null or empty, but the progress, last-learning and collect methods pass it on as
     * is.
     */
    var mCourseId: String? = null
    var mCourseName: String? = null
    /**
     * Starts as the bundle value and is replaced by a non-empty server uri in cacheBaseCourseInfo;
     * it becomes the thumbnail of each matched video.
     */
    var mCourseCover: String? = null

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // With a null bundle nothing is shown or loaded, and no RxBus subscription is made.
        if (bundle != null) {
            mCourseId = bundle.getString("edxCourseId")
            // The "" default also covers an explicit null, so the name is never null here, while
            // id and cover can be.
            mCourseName = bundle.getString("course_name", "")
            mCourseCover = bundle.getString("course_cover")
            mView.setDashboardTitleAndCover(mCourseName, mCourseCover)
            mView.beginLoadData()
            EdxAnalytics.trackCheckCourseHomeEvent(mCourseId)
            // Subscribing before loading means a load-outline event posted while the first load
            // runs triggers a refresh.
            observeRxBusEvent()
            loadData()
        }
    }

    private fun loadData() {
        // These callbacks are not ordered against each other, so initCourseUrls may read
        // mCourseCover before or after getCourseInfo updates it.
        getCourseInfo()
        getOutlineWithCompletion(true)
        getProgress()
    }

    /**
     * Only the outline and completions are refetched, bypassing the outline cache; course info and
     * progress are not reloaded.
     */
    private fun refresh() {
        getOutlineWithCompletion(false)
    }


    /**
     * 获取课程大纲与完成度
     */
    private fun getOutlineWithCompletion(isUseOutlineCache: Boolean) {
        if (mCourseId.isNullOrEmpty()) return
        val courseOutlineObservable = courseAPI.getCourseOutline(mCourseId, isUseOutlineCache)
        val blockCompletionsObservable = courseAPI.getCompletedBlocks(mCourseId)
        // zip pairs the first item of each source, so an error from either one goes straight to
        // onError and reports a failed outline load.
        val combineObservable =
            Observable.zip<CourseComponent, List<String>, CourseComponent>(courseOutlineObservable,
                blockCompletionsObservable,
                { courseComponent, blockCompletions ->
                    if (EmptyHelper.isNotEmpty(blockCompletions)) {
                        // Its result is ignored and the same courseComponent is emitted; with an
                        // empty completion list the component passes through unchanged.
                        ComponentUtils.calculateProgress(courseComponent, blockCompletions)
                    }
                    courseComponent
                })

        combineObservable.subscribe(object : SimpleObserver<CourseComponent>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
            }

            override fun onNext(courseComponent: CourseComponent) {
                // Success is reported before video URLs are requested, so the view sees the
                // outline while the audio list is still unbuilt.
                mView.onLoadCourseOutlineCompleted(true)
                initCourseUrls(courseComponent)
            }

            override fun onError(e: Throwable) {
                mView.onLoadCourseOutlineCompleted(false)
            }
        })
    }


    /**
     * 获取课程基础信息提示
     */
    private fun getCourseInfo() {
        if (mCourseId.isNullOrEmpty()) return
        val context = BaseApplication.getApplication()
        // cacheBaseCourseInfo runs before any availability check, so even a course that triggers a
        // go-back dialog is cached and stored as a recent study.
        val disposable =
            courseAPI.getCourseInfo(mCourseId).subscribe(Consumer { data ->
                // 没有下线且可以在移动端浏览，才显示课程主页信息
                cacheBaseCourseInfo(data)
                // Only the first true branch fires: a course not available on mobile never gets
                // the not-started message.
                when {
                    !data.mobile_available -> mView.goBackDialog(
                        context.resources.getString(R.string.edx_course_pc))
                    DateUtil.isBefore(data.start) -> mView.goBackDialog(
                        context.resources.getString(R.string.course_not_started))
                }
                // Checked on its own, so an offline inactive course that is also
                // mobile-unavailable gets two dialogs.
                if (CourseStatusUtil.isOffline(data.course_status) && !data.is_active) {
                    mView.goBackDialog(context.getString(R.string.edx_course_offline))
                }

                // 支持免费课程截屏
                if (!data.invitation_only && !data.hasPrice()){
                    // Capture is allowed only when the course is neither invitation-only nor
                    // priced; invitation_only false with a price stores false.
                    ScreenCaptureBiz.insertScreenCapture(context, data.course_id, true)
                    mView.setCaptureEnable(true)
                }else {
                    ScreenCaptureBiz.insertScreenCapture(context, data.course_id, false)
                    mView.setCaptureEnable(false)
                }

                NoteManager.getInstance().cacheCourseNoteVisibility(data.course_id, data.edxnotes_enable)
            }, Consumer { })
        // The error consumer is empty, so a failed info request shows no dialog and leaves the
        // capture setting untouched.
        addDisposableObserver(disposable)
    }


    /**
     * 缓存课程安卓端基础数据
     * @param courseDetail 课程信息
     */
    private fun cacheBaseCourseInfo(courseDetail: ClassDetail) {
        val media = courseDetail.media.course_image
        // Empty server values keep the bundle cover and name.
        if (!media.uri.isNullOrEmpty()) {
            mCourseCover = media.uri
        }
        if (!courseDetail.name.isNullOrEmpty()) {
            mCourseName = courseDetail.name
        }
        val info = CourseBaseInfo()
        info.title = mCourseName
        info.cover = mCourseCover
        info.setActive(courseDetail.is_active)
        // Cached under the course id using the name and cover as possibly replaced above.
        CEdxCourseCache.cacheCourseBaseInfo(mCourseId, info)
        //缓存最近学习
        LastStudyDBBiz.insertStudyRecord(mCourseId, mCourseName, mCourseCover, userName, LevelType.TYPE_MOOC)
    }

    /**
     * 监听RxBus事件
     */
    private fun observeRxBusEvent() {
        // Every bus event reaches this subscriber; only the code check limits it to outline
        // reloads.
        val bus = RxBus.getInstance()
            .toObserverable()
            .subscribe { event ->
                if ( event.code == ActionType.RXBUS_EVENT_LOAD_COURSE_OUTLINE) {
                    // 刷新课程大纲 和 音频列表
                    refresh()
                }
            }
        addDisposableObserver(bus)
    }

    /**
     * 获取video id 组装数据，缓存音频列表
     */
    private fun initCourseUrls(courseComponent: CourseComponent) {
        val videoBlockModelList = courseComponent.videos
        val newDownloadableVideoList: MutableList<CourseComponent> =
            ArrayList<CourseComponent>()
        // Fills the list with leaf components filtered by x_download_block_set; this list only
        // decides the fallback branch below.
        courseComponent.fetchAllLeafComponents(newDownloadableVideoList,
            x_download_block_set)
        val videoIds: MutableList<String> = ArrayList<String>()
        for (videoBlockModel in videoBlockModelList) {
            // Only FLOWPLAYER and VIDEOJS blocks with a non-empty videoId count; two VIDEOJS
            // blocks, one with an empty id, give one id.
            if (BlockType.FLOWPLAYER == videoBlockModel.type || BlockType.VIDEOJS == videoBlockModel.type) {
                val vData = videoBlockModel.data

                if (vData != null && vData.videoId != null && vData.videoId.isNotEmpty())
                    videoIds.add(vData.videoId)
            }
        }
        // If there are no ids and no such leaves, initDownloadAndAudio is not called from here at
        // all.
        if (videoBlockModelList.isNotEmpty() && videoIds.isNotEmpty()
        ) {
            //视频批量下载
            getUrlsById(videoIds, videoBlockModelList, courseComponent)
        } else if (newDownloadableVideoList.isNotEmpty()) {
            //docment
            //下载队列
            mView.initDownloadAndAudio()
        }
    }

    /**
     * 使用videoIds数组来批量获取视频播放地址
     * @param videoIds videoIds数组
     */
    private fun getUrlsById(
        videoIds: List<String>,
        videoBlockModelList: List<VideoBlockModel>,
        courseComponent: CourseComponent,
    ) {
        // One request covers all ids; responses are matched back to blocks by assetId.
        val disposable =
            courseAPI.postVideoBatch(videoIds).subscribe(
                 Consumer { videoIdBeans->
                    for (videoIdBean in videoIdBeans) {
                        // Every block whose videoId equals the asset id gets the same URLs, so
                        // duplicate ids are all filled.
                        for (videoBlockModel in videoBlockModelList) {
                            if (videoIdBean.assetId == videoBlockModel.data.videoId) {
                                videoBlockModel.data.audioUrl = videoIdBean.audioUrl
                                videoBlockModel.data.audioDuration = videoIdBean.productTime
                                videoBlockModel.data.videoUrl = videoIdBean.videoUrl
                                videoBlockModel.data.thumbnail_url = mCourseCover
                            }
                        }
                    }
                    //结构化音频列表
                    CEdxCourseCache.structureAudioList(mCourseId, courseComponent)
                    // The error path also calls this, so the view is set up either way, but after
                    // a failure without URLs or a rebuilt audio list.
                    mView.initDownloadAndAudio()
                }, Consumer { mView.initDownloadAndAudio() })
        addDisposableObserver(disposable)
    }

    /**
     * 获取当前课程的音频
     */
    fun getCourseAudioList(): List<MediaSessionCompat.QueueItem>? {
        // Returns whatever the cache holds now, which before the batch request finishes may lack
        // this course's audio.
        return CEdxCourseCache.getCourseAudioListByCourseId(mCourseId)
    }

    /**
     * 获取课程进度数据
     */
    fun getProgress() {
        // No id guard here, and failures are swallowed without updating the view.
        val disposable =
            courseAPI.rxGetProgress(mCourseId).subscribe(Consumer { progress -> mView.updateProgress(progress) }, Consumer { })
        addDisposableObserver(disposable)
    }

    fun goToLastLearning(context: Context) {
        // Uses the last accessed item stored for this course id, handed to the router unchanged.
        val lastAccessItem = LastAccessManager.getInstance().getLastAccessed(mCourseId)
        CourseRouter.goToCourseVertical(context, mCourseId, lastAccessItem, "")
    }

    /**
     * 加入收藏
     */
    fun doAddCollect() {
        val disposable = courseAPI.addCollect(mCourseId).subscribe(Consumer {
            // Success is judged by isActive in the response, not just by the request completing.
            if (it.isActive) {
                mView.showAddCollectResult(true)
            } else {
                mView.showAddCollectResult(false)
            }
        }, Consumer { mView.showAddCollectResult(false)})
        addDisposableObserver(disposable)
    }

    /**
     * 取消收藏
     */
    fun doCancleCollect() {
        val disposable = courseAPI.cancleCollect(mCourseId).subscribe(
            Consumer { if (it.isNotEmpty())
                mView.showDisCollectResult(true) else mView.showDisCollectResult(false)},
        Consumer { mView.showDisCollectResult(false) })
        addDisposableObserver(disposable)
    }

    /**
     * Read from preferences on each access, so a change of login is picked up at the next insert.
     */
    private val userName: String?
        get() {
            val instance = LoginPrefs.getInstance()
            return instance.username
        }

}
