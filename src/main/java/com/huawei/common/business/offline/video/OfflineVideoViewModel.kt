/*
 * Loads the downloaded videos of one course for the offline player and publishes them, with a page
 * state, through two LiveData fields. getVideoList sets LOADING and runs the database query on the
 * IO dispatcher. It then sets EMPTY for a null or empty result, or sets the list followed by
 * NORMAL. The error branch given to launchWithError logs the failure and sets ERROR.
 * postCompletion passes the course and resource ids to the analytics API as they are.
 */
package com.huawei.common.business.offline.video

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.huawei.common.base.service.CAnalyticsApi
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.utils.ktx.launchWithError
import com.huawei.common.widget.load.SimpleStateView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "OfflineVideoViewModel"

/**
 * 离线视频ViewModel。
 *
 * 负责管理离线视频列表数据，功能包括：
 * 1. 根据课程ID获取已下载的视频列表
 * 2. 管理页面状态（加载中、空、错误）
 * 3. 上报离线播放完成
 */
class OfflineVideoViewModel : ViewModel() {
    /** 页面状态LiveData，用于控制界面的状态切换 */
    val state: MutableLiveData<SimpleStateView.State> by lazy {
        MutableLiveData()
    }

    /**
     * Updated only when a query returns items, so a later empty result leaves the old list here
     * while state shows EMPTY.
     */
    val videos: MutableLiveData<List<DownloadItem>> by lazy {
        MutableLiveData()
    }

    /**
     * 获取指定课程下的已下载视频列表。
     *
     * 流程：
     * 1. 设置加载状态
     * 2. 从本地数据库查询已下载视频
     * 3. 根据查询结果更新状态（非空显示内容，空显示空状态）
     *
     * @param courseId 课程ID
     */
    fun getVideoList(courseId: String?) {
        if (courseId.isNullOrEmpty()) {
            // Both null and "" take this path, and no query is made; setting value directly means
            // this must be called on the main thread.
            state.value = SimpleStateView.State.EMPTY
            return
        } else {
            viewModelScope.launchWithError({
                state.value = SimpleStateView.State.LOADING

                // Suspends while the query runs on the IO dispatcher, then resumes in the
                // launching coroutine before the LiveData values are set.
                val list = getDownloadedVideoList(courseId)

                if (list.isNullOrEmpty()) {
                    state.value = SimpleStateView.State.EMPTY
                } else {
                    // The list is set before NORMAL, so an observer reacting to NORMAL finds the
                    // data already in place.
                    videos.value = list
                    state.value = SimpleStateView.State.NORMAL
                }
            }, {
                Log.e(TAG, "getVideoList failed", it)
                state.value = SimpleStateView.State.ERROR
            })
        }
    }

    /**
     * 上报离线播放完成。
     *
     * @param courseId 课程ID
     * @param resourceId 资源ID
     */
    fun postCompletion(
        courseId: String?,
        resourceId: String?,
    ) {
        // Null ids are passed through unchanged.
        CAnalyticsApi.postLocalCompletion(courseId, resourceId)
    }

    /**
     * 从本地数据库查询已下载的视频列表。
     *
     * @param courseId 课程ID
     * @return 该课程下已下载完成的视频列表
     */
    private suspend fun getDownloadedVideoList(courseId: String): List<DownloadItem> =
        withContext(
            Dispatchers.IO,
        ) { DownloadDbBiz.getDownloadedVideos(courseId) }
}
