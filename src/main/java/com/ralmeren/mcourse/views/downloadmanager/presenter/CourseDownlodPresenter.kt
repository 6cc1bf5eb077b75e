/*
 * Builds the lists shown on the course download screen and keeps its storage and in-progress
 * figures current. After a saved state supplies the course identity, the presenter reads the
 * course tree from the app-level cache, or from the network with a batch call that fills in video
 * and audio URLs. It then turns the downloadable leaf blocks into two lists of DownloadEntity,
 * courseware (video plus PDF) and audio. It also counts unfinished download records from the
 * database, reads free space on the data partition, and recomputes both when certain RxBus event
 * codes arrive. Each subscription is registered through addDisposableObserver.
 */
package com.ralmeren.mcourse.views.downloadmanager.presenter

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.PdfBlockModel
import com.huawei.common.base.model.course.PdfData
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.x_download_block_set
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.base.proxy.CEdxCourseCache
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.views.downloadmanager.contract.ICourseDownloadView
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity
import com.ralmeren.module.db.bissiness.DownloadDbBiz
import com.huawei.common.library.db.entity.DownloadItem
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.io.File

import kotlin.math.roundToInt

class CourseDownlodPresenter : BaseRxPresenter<ICourseDownloadView>() {

    /**
     * Resolved on first use, so the CourseAPI singleton is only fetched once a network load
     * happens.
     */
    private val courseAPI: CourseAPI by lazy { CourseAPI.getInstance() }

    /**
     * Must be set before any loader runs, because the cache lookup, the outline request, the
     * database query and every entity's courseId read it.
     */
    var courseId: String? = null //课程 id
    var courseName: String? = null //课程名称
    var courseCover: String? = null //课程封面

    /**
     * Selects which list getResourceList builds. They are internal flags, not values that come
     * from the server.
     */
    companion object {
        private const val COURSE_RESOURCE_TYPE_COURSEWARE = 0  //课件
        private const val COURSE_RESOURCE_TYPE_AUDIO = 1       //音频
    }

    /**
     * Setup only happens when a Bundle is supplied. With null, no data loads and no RxBus
     * subscription is made.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            courseId = savedInstanceState.getString("course_id")
            courseName = savedInstanceState.getString("course_name")
            courseCover = savedInstanceState.getString("course_cover")
            initCourseComponet()
            getDownloadingResouceCount()
            getSDCardSize()
            observeRxBusEvent()
            mView.getScreenCapture(courseId)
        }
    }

    /**
     * A cache hit builds the lists straight away. A miss fetches the outline, whose callbacks
     * later reach loadCourseDataFinished.
     */
    private fun initCourseComponet() {
        val mCourseComponent = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
        if (mCourseComponent == null) {
            loadCourseData()
        } else {
            loadCourseDataFinished(mCourseComponent)
        }
    }


    /**
     * 收集数据
     *
     * @param courseComponent
     */
    private fun loadCourseDataFinished(courseComponent: CourseComponent) {
        val componentList: MutableList<CourseComponent> = mutableListOf()
        // Collects the leaf blocks matching x_download_block_set into componentList, and this list
        // is then filtered twice, once per resource type.
        courseComponent.fetchAllLeafComponents(componentList, x_download_block_set)
        if (componentList.isEmpty()) {
            mView.showEmptyView()
            return
        }

        val mExamPaperList = getResourceList(componentList, COURSE_RESOURCE_TYPE_COURSEWARE)
        val mAudioList = getResourceList(componentList, COURSE_RESOURCE_TYPE_AUDIO)
        mView.loadCourseDataFinished(mExamPaperList, mAudioList)
    }


    /**
     * On a network error the empty view is shown, and the batch URL step is skipped.
     */
    private fun loadCourseData() {
        addDisposableObserver(courseAPI.getCourseOutline(courseId, true)
                .subscribe({ component ->
                    initCourseUrls(component)
                }, { mView.showEmptyView() }))
    }

    /**
     * Gathers the ids of FLOWPLAYER and VIDEOJS videos that have a non-empty videoId, requests
     * their media URLs in one batch, and writes the results back into the same VideoData objects
     * before the lists are built.
     */
    private fun initCourseUrls(courseComponent: CourseComponent) {
        val videoBlockModelList = courseComponent.videos
        val videoIdList: MutableList<String> = mutableListOf()
        if (null != videoBlockModelList) {
            val collection: MutableList<VideoBlockModel?> = mutableListOf()
            for (videoBlockModel in videoBlockModelList) {
                if (videoBlockModel?.type == BlockType.FLOWPLAYER || videoBlockModel?.type == BlockType.VIDEOJS) {
                    val videoData: VideoData? = videoBlockModel?.data
                    if (videoData != null) {
                        val videoId: String? = videoData.videoId
                        if (videoId != null && videoId.isNotEmpty()) {
                            collection.add(videoBlockModel)
                        }
                    }
                }
            }

            for (videoBlockModel in collection) {
                val videoData: VideoData? = videoBlockModel?.data
                videoIdList.add(videoData?.videoId ?: "")
            }
        }

        // On success each returned bean is matched to videos by videoId == assetId, which copies
        // its audio URL, duration and video URL. On failure the lists are still built, but videos
        // lacking URLs are then dropped by getResourceList.
        addDisposableObserver(
                courseAPI.postVideoBatch(videoIdList)
                        .subscribe({ urlBeans ->
                            for (urlBean in urlBeans) {
                                if (null == videoBlockModelList) {
                                    continue
                                }
                                for (videoBlockModel in videoBlockModelList) {
                                    if (videoBlockModel == null) {
                                        continue
                                    }
                                    val videoData: VideoData? = videoBlockModel.data
                                    if (videoData != null) {
                                        if (videoData.videoId == urlBean.assetId) {
                                            videoData.audioUrl = urlBean.audioUrl
                                            videoData.audioDuration = urlBean.productTime
                                            videoData.videoUrl = urlBean.videoUrl
                                        }
                                    }
                                }
                            }
                            // The audio list is rebuilt in the cache first, and only then does
                            // loadCourseDataFinished run on the now-enriched component.
                            CEdxCourseCache.structureAudioList(courseId, courseComponent);
                            loadCourseDataFinished(courseComponent);
                        }, { loadCourseDataFinished(courseComponent) }))
    }

    /**
     * 筛选组件
     * type 0 课件（视频 + PDF） 1 音频列表
     */

    private fun getResourceList(downloadableBlocks: MutableList<CourseComponent>, type: Int): MutableList<DownloadEntity> {
        // Builds entities from the shared leaf list. Only entries with a usable URL or PDF object
        // key are added, so either list may come back empty.
        val mResouceList: MutableList<DownloadEntity> = mutableListOf()
        if (downloadableBlocks.isEmpty()) {
            return mResouceList
        }
        for (component in downloadableBlocks) {
            val mDownloadEntity = DownloadEntity()
            mDownloadEntity.resourceName = component.displayName
            mDownloadEntity.courseId = courseId
            // Audio entries take an id derived by CommonUtils.getAudioSectionId, while courseware
            // entries use the raw blockId.
            if (type == COURSE_RESOURCE_TYPE_AUDIO) {
                mDownloadEntity.resourceId = CommonUtils.getAudioSectionId(component.blockId)
            } else if (type == COURSE_RESOURCE_TYPE_COURSEWARE) {  //  课件 video+pdf
                mDownloadEntity.resourceId = component.blockId
            }
            mDownloadEntity.blockKey = component.id
            mDownloadEntity.parentId = component.parent?.id
            // The rank is the position in the full leaf list, not in the filtered result. With
            // leaves [pdf, video, quiz] the video gets rank 1 even if it is the only one added.
            mDownloadEntity.mobileRank = downloadableBlocks.indexOf(component)
            if (component.type == BlockType.FLOWPLAYER || component.type == BlockType.VIDEOJS) {
                if (component is VideoBlockModel && component.data != null) {
                    if (type == COURSE_RESOURCE_TYPE_AUDIO) {
                        if (component.data != null) {
                            val audioUrl: String? = component.data?.audioUrl
                            if (audioUrl != null && audioUrl.isNotEmpty()) {
                                mDownloadEntity.downloadUrl = audioUrl
                                mDownloadEntity.resourceType = "audio"
                                // The duration is stored as text, so a null duration becomes the
                                // string "null".
                                mDownloadEntity.resourceTime = component.data?.audioDuration.toString()
                                mResouceList.add(mDownloadEntity)
                            }
                        }
                    } else {
                        // The type is set before the URL check, but the entity is only kept when
                        // videoUrl is non-empty, and it then reuses videoId as its downloadId.
                        mDownloadEntity.resourceType = "video"
                        if (component.data?.videoUrl != null) {
                            val videoData: VideoData? = component.data
                            if (videoData != null) {
                                val videoUrl: String? = videoData.videoUrl
                                if (videoUrl != null && videoUrl.isNotEmpty()) {
                                    mDownloadEntity.downloadUrl = videoUrl

                                    mDownloadEntity.downloadId = videoData.videoId
                                    mResouceList.add(mDownloadEntity)
                                }
                            }
                        }
                    }
                }
            }

            if (component.type == BlockType.PDF) {
                // PDFs go only into the courseware list. They get no downloadUrl here, and the
                // objectKey serves as their downloadId.
                if (component is PdfBlockModel && component.data != null && type == COURSE_RESOURCE_TYPE_COURSEWARE) {
                    mDownloadEntity.resourceType = "pdf"
                    val pdfData: PdfData? = component.data
                    if (pdfData != null) {
                        val objectKey: String? = pdfData.objectKey
                        if (objectKey != null && objectKey.isNotEmpty()) {
                            mDownloadEntity.downloadId = objectKey
                            mResouceList.add(mDownloadEntity)
                        }
                    }
                }
            }
        }
        return mResouceList
    }


    /**
     * 获取课程下正在下载的数量
     */
    fun getDownloadingResouceCount() {
        // Runs the database query inside Observable.create, which is composed with
        // RxTools.ioToMain() before the count reaches the view. It emits once, and a null record
        // list yields 0.
        addDisposableObserver(Observable.create(ObservableOnSubscribe<Int> { emitter ->
            val list: MutableList<DownloadItem?>? = DownloadDbBiz.getRecords(courseId)
            var count = 0
            if (null != list) {
                val courseDownloadItemList: MutableList<DownloadItem> = mutableListOf()
                for (downloadItem in list) {
                    // Only records that are not yet complete count toward the in-progress total.
                    if (!downloadItem!!.isComplete) {
                        courseDownloadItemList.add(downloadItem)
                    }
                }
                count = courseDownloadItemList.size
            }
            emitter.onNext(count)
        })
                .compose(RxTools.ioToMain())
                .subscribe { count -> mView.getDownloadingResourceCount(count) })
    }

    /**
     * 获取SD卡存储数据大小
     */

    private fun getSDCardSize() {
        // On API level 18 and above the Long StatFs getters are used. Older levels fall back to
        // the int getters, widened to Long.
        val isSupportLargeSize: Boolean = Build.VERSION.SDK_INT >= 18
        val file: File = Environment.getDataDirectory()
        val statFs = StatFs(file.path)
        val blockSize: Long = if (isSupportLargeSize) {
            statFs.blockSizeLong
        } else {
            (statFs.blockSize).toLong()
        }

        val blockCount: Long = if (isSupportLargeSize) {
            statFs.blockCountLong
        } else {
            (statFs.blockCount).toLong()
        }
        val availableBlocks: Long = if (isSupportLargeSize) {
            statFs.availableBlocksLong
        } else {
            (statFs.availableBlocks).toLong()
        }
        // The byte totals go through Long integer division to MB, and dividing by 1024 then gives
        // GB. For example, 1,000,000 blocks of 4096 bytes become 3906 MB, which is 3.8145 GB.
        var mTotalSize: Float = (blockCount * blockSize / 1024 / 1024).toFloat()
        var mSurplusSize: Float = (availableBlocks * blockSize / 1024 / 1024).toFloat()
        mTotalSize = mTotalSize / 1024
        mSurplusSize = mSurplusSize / 1024
        // Rounds to one decimal: 3.8145 × 10 = 38.145, which rounds to 38 and gives 3.8.
        val totalSize: Float = ((mTotalSize * 10).roundToInt()) / 10f
        val surplusSize: Float = ((mSurplusSize * 10).roundToInt()) / 10f
        // The used size comes from the already-rounded figures. With a total of 3.8 and a free
        // size of 1.0, it is 2.8.
        val usedSize: Float = (((totalSize - surplusSize) * 10).roundToInt()) / 10f
        // 百分比按未取整的大小计算并截断
        val usedPercent: Int = ((mTotalSize - mSurplusSize) / mTotalSize * 100).toInt()
        mView.refreshSDCardSize(usedSize, surplusSize, usedPercent)
    }

    /**
     * 注册RxBus事件
     */
    private fun observeRxBusEvent() {
        // Code 1108 refreshes both the storage figures and the in-progress count, code 1124
        // refreshes only the count, and any other code is ignored.
        addDisposableObserver(RxBus.getInstance().toObserverable()
                .subscribe { rxBusEvent ->
                    when (rxBusEvent.code) {
                        1108 -> {
                            getSDCardSize()
                            getDownloadingResouceCount()
                        }
                        1124 -> {
                            getDownloadingResouceCount()
                        }
                    }

                })
    }
}
