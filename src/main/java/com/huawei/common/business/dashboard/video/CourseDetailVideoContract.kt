/*
 * Pairs a view and a presenter for a course's video list. The presenter loads components for a
 * course id and is released by its owner. The view receives the loaded items, empty or error
 * states, download flags and scroll targets.
 */
package com.huawei.common.business.dashboard.video

import com.chad.library.adapter.base.entity.MultiItemEntity

interface CourseDetailVideoContract {

    interface View {
        fun showData(multiItems: MutableList<out MultiItemEntity>?)
        fun showEmpty()
        fun showError(e: Throwable)
        fun updateComplected()
        fun setDownloadStates(states: MutableMap<String, Boolean>)
        fun scrollToLastStudy(chapterId: String?, verticalId: String?, videoId: String?)
        fun updateDownloadState(resourceId: String?, isDownloaded: Boolean)
        fun update(courseId: String?)
    }

    interface Presenter {
        fun getVideoComponents(courseId: String?)
        fun release()
    }
}
