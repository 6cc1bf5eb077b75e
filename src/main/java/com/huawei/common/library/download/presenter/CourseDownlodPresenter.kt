/*
 * Turns course blocks into DownloadEntity lists and keeps the view told how many downloads for the
 * course are still unfinished. initData must run first: it copies course fields from the Bundle,
 * calls the open hook initCourseComponet, loads the count once and subscribes to bus events that
 * reload it. Subclasses call getResourceList with one of the companion type constants to build the
 * list for courseware or audio. Every subscription goes into one CompositeDisposable, which
 * onDestroy clears when the lifecycle owner is destroyed.
 */
package com.huawei.common.library.download.presenter

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.PdfBlockModel
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.download.contract.ICourseDownload
import com.huawei.common.library.download.model.DownloadEntity
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class CourseDownlodPresenter(private val mView: ICourseDownload.View) :
    ICourseDownload.Presenter, DefaultLifecycleObserver {
    var courseId: String? = null
    var courseName: String? = null
    var courseCover: String? = null
    var courseType: String? = null
    /**
     * Read from the bundle key id_from_audio; false when the key is absent.
     */
    var isFromAudio = false
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Empty hook for subclasses, called from initData before the count is loaded and subscriptions
     * start.
     */
    open fun initCourseComponet() {
    }

    /**
     * Public so subclasses can tie their own subscriptions to the same lifecycle cleanup.
     */
    fun addDisposableObserver(observer: Disposable) {
        mCompositeDisposable.add(observer)
    }

    override fun initData(bundle: Bundle?) {
        // With a null bundle none of these steps run, so nothing is loaded or subscribed.
        bundle?.run {
            courseId = getString("edxCourseId")
            courseName = getString("course_name")
            courseCover = getString("course_cover")
            courseType = getString("course_type")
            isFromAudio = getBoolean("id_from_audio", false)

            initCourseComponet()
            getDownloadingResouceCount()
            observeRxBusEvent()
            mView.getScreenCapture(courseId)
        }
    }

    /**
     * Returns an empty list for null or empty input; blocks that match neither the video nor the
     * PDF branch, or that lack a URL or key, are dropped.
     */
    protected fun getResourceList(downloadableBlocks: List<CourseComponent>?, type: Int): List<DownloadEntity> {
        val resourceList: MutableList<DownloadEntity> = ArrayList()
        if (downloadableBlocks.isNullOrEmpty()) {
            return resourceList
        }
        for (blockModel in downloadableBlocks) {
            val resouceEntity = DownloadEntity()
            resouceEntity.resourceName = blockModel.displayName
            resouceEntity.courseId = courseId

            // For any type other than the two constants, resourceId stays null.
            if (type == COURSE_RESOURCE_TYPE_AUDIO) {
                resouceEntity.resourceId = CommonUtils.getAudioSectionId(blockModel.blockId)
            } else if (type == COURSE_RESOURCE_TYPE_COURSEWARE) {
                resouceEntity.resourceId = blockModel.blockId
            }

            resouceEntity.blockKey = blockModel.id
            resouceEntity.parentId = blockModel.parent?.id
            // indexOf finds the first equal element, so the rank is the block's position in the
            // input, e.g. the third block gets 2 even if earlier blocks were dropped.
            resouceEntity.mobileRank = downloadableBlocks.indexOf(blockModel)

            if ((blockModel.type == BlockType.FLOWPLAYER || blockModel.type == BlockType.VIDEOJS)
                && blockModel is VideoBlockModel && blockModel.data is VideoData
            ) {
                //这里获取、处理视频类下载数据
                val isAudioMode = blockModel.data is VideoData && (blockModel.data as VideoData).playMode == "audio"

                if (type == COURSE_RESOURCE_TYPE_AUDIO) {
                    blockModel.data?.let {
                        // Only blocks with a non-empty audio URL become entries, and resourceTime
                        // is the duration as text.
                        if (!TextUtils.isEmpty(it.audioUrl)) {
                            resouceEntity.downloadUrl = it.audioUrl
                            resouceEntity.resourceType = "audio"
                            resouceEntity.resourceTime = it.audioDuration.toString()
                            resourceList.add(resouceEntity)
                        }
                    }
                } else {
                    // Any type other than the audio constant takes this branch.
                    if (!isAudioMode) {
                        resouceEntity.resourceType = "video"
                        blockModel.data?.let {
                            if (!TextUtils.isEmpty(it.videoUrl)) {
                                resouceEntity.downloadUrl = it.videoUrl
                                resouceEntity.downloadId = it.videoId
                                // Video entries also take their time from audioDuration.
                                resouceEntity.resourceTime = it.audioDuration.toString()
                                resourceList.add(resouceEntity)
                            }
                        }
                    }
                }
            } else if (blockModel.type == BlockType.PDF && blockModel is PdfBlockModel) {//这里获取、处理PDF类下载数据
                // PDF blocks count only for courseware and carry their object key in downloadId,
                // leaving downloadUrl null.
                blockModel.data?.run {
                    if (type == COURSE_RESOURCE_TYPE_COURSEWARE) {
                        resouceEntity.resourceType = "pdf"
                        blockModel.data?.let {
                            if (!TextUtils.isEmpty(objectKey)) {
                                resouceEntity.downloadId = it.objectKey
                                resourceList.add(resouceEntity)
                            }
                        }
                    }
                }
            }
        }
        return resourceList
    }

    fun getDownloadingResouceCount() {
        val disposable = Observable.create { emitter: ObservableEmitter<Int> ->
            val downloadItemList = DownloadDbBiz.getRecords(courseId)
            var downloadingResourceCount = 0
            downloadItemList?.run {
                // Counts records whose isComplete is false, e.g. 5 records with 2 complete gives
                // 3.
                downloadingResourceCount = count { !it.isComplete }
            }
            // Emits a single value and never completes; the disposable stays in the composite
            // until onDestroy.
            emitter.onNext(downloadingResourceCount)
        }.compose(RxTools.ioToMain()).subscribe { integer ->
            mView.getDownloadingResourceCount(integer)
        }
        addDisposableObserver(disposable)
    }

    private fun observeRxBusEvent() {
        val disposable = CommonRxBus.getInstance().toObserverable()
            .subscribe { event ->
                when (event.code) {
                    // Both events reload the count, and each reload adds another disposable to the
                    // composite.
                    CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS -> {
                        getDownloadingResouceCount()
                    }

                    CommonActionType.RXBUS_EVENT_ADD_NEW_DOWNLOAD_TASK -> {
                        getDownloadingResouceCount()
                    }

                    else -> {}
                }
            }
        addDisposableObserver(disposable)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // clear disposes every stored subscription but leaves the composite usable.
        mCompositeDisposable.clear()
    }

    companion object {
        /**
         * 课程资源类型，课件或音频
         */
        const val COURSE_RESOURCE_TYPE_COURSEWARE = 0
        /**
         * For any other type value, video blocks still take the courseware path, but no PDF
         * entries or resourceId are produced.
         */
        const val COURSE_RESOURCE_TYPE_AUDIO = 1
    }
}
