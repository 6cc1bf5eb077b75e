/*
 * Feeds the course download screen with downloadable components. initCourseComponet uses the
 * app-level course cache when it holds the course. Otherwise the presenter fetches the outline and
 * fills in the videos' media URLs from a batch request. It then rebuilds the cached audio list
 * before showing the result. Showing the result collects the leaf components matching
 * x_download_block_set and splits them with getResourceList into the two lists the view shows. A
 * failed outline request shows the empty view; a failed batch request still shows the outline.
 * Both subscriptions are registered through addDisposableObserver.
 */
package com.ralmeren.mcourse.views.downloadmanager.presenter

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.x_download_block_set
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.library.download.contract.ICourseDownload
import com.huawei.common.library.download.presenter.CourseDownlodPresenter
import com.ralmeren.mcourse.api.CourseAPI
import io.reactivex.functions.Consumer

class MCourseDownloadPresenter(private val mView: ICourseDownload.View): CourseDownlodPresenter(mView){
    private val courseAPI by lazy {
        CourseAPI.getInstance()
    }
    override fun initCourseComponet() {
        // courseId comes from the base presenter; a cache hit skips both network requests.
        val courseComponent = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
        if(courseComponent == null){
            loadCourseData()
        }else{
            loadCourseDataFinished(courseComponent)
        }
    }

    private fun loadCourseDataFinished(courseComponent: CourseComponent) {
        val videoList = ArrayList<CourseComponent>()
        courseComponent.fetchAllLeafComponents(videoList, x_download_block_set)
        // With no matching leaves, the empty view is shown and no lists are built.
        if(videoList.isEmpty()){
            mView.showEmptyView()
            return
        }
        // The same leaves are passed with 0 and then 1, and the two results go to the view in that
        // order.
        val available  = getResourceList(videoList,0)
        val notAailable  = getResourceList(videoList,1)

        mView.loadCourseDataFinished(available, notAailable)
    }

    private fun loadCourseData() {
        val disposable = courseAPI
            .getCourseOutline(courseId, true)
            .subscribe(Consumer {
                initCourseUrls(it)
            }, Consumer<Throwable> {
                // An outline failure is treated like an empty course.
                mView.showEmptyView()
            })
        addDisposableObserver(disposable)
    }

    private fun initCourseUrls(courseComponent: CourseComponent) {
        val videoList = courseComponent.videos
        val assetIds: MutableList<String> = mutableListOf()
            // Only FLOWPLAYER and VIDEOJS blocks with a non-empty videoId are requested, so the
            // empty-string fallback below is never taken.
            videoList?.filter {
                            (it.type == BlockType.FLOWPLAYER || it.type == BlockType.VIDEOJS) && (it.data != null && it.data?.videoId != null && it.data?.videoId!!.isNotEmpty())
                        }?.forEach {
                assetIds.add(it.data?.videoId ?: "")
            }
        val disposable = courseAPI.postVideoBatch(assetIds)
            .subscribe(Consumer {
                // Each returned item is matched by assetId against all videos, so several blocks
                // sharing a videoId all get the same audio URL, audio duration (productTime) and
                // video URL.
                it.forEach { video->
                    videoList?.forEach { video1 ->
                        if(video1 != null && video1.data != null && video1.data?.videoId == video.assetId){
                            video1.data?.audioUrl = video.audioUrl
                            video1.data?.audioDuration = video.productTime
                            video1.data?.videoUrl = video.videoUrl
                        }
                    }
                }
                // The audio list is rebuilt only after the URLs have been filled in.
                CEdxCourseCache.structureAudioList(courseId, courseComponent)
                loadCourseDataFinished(courseComponent)
            }, Consumer<Throwable> {
                // On batch failure, the components keep whatever URLs the outline gave and the
                // audio list is not rebuilt.
                loadCourseDataFinished(courseComponent)
            })
        addDisposableObserver(disposable)
    }
}
