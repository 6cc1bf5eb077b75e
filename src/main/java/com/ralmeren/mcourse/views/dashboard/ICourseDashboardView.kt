package com.ralmeren.mcourse.views.dashboard

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.model.Progress

/**
 * goBackDialog may be called more than once for one load. A true from onLoadCourseOutlineCompleted
 * can precede initDownloadAndAudio, and each refresh repeats both.
 */
interface ICourseDashboardView : BaseContract.IView {

    /**
     * update course title/cover
     */
    fun setDashboardTitleAndCover(title: String?, cover: String?)

    /**
     * course data loading begins
     */
    fun beginLoadData()

    /**
     * show a warning dialog that leaves the course
     */
    fun goBackDialog(text: String)

    /**
     * course download and audio
     */
    fun initDownloadAndAudio()

    /**
     * course outline load complete
     */
    fun onLoadCourseOutlineCompleted(isSuccess: Boolean)

    /**
     * course progress update
     */
    fun updateProgress(progress: Progress)

    /**
     * 收藏结果
     */
    fun showAddCollectResult(isSuccess: Boolean)
    /**
     * 取消收藏结果
     */
    fun showDisCollectResult(isSuccess: Boolean)
    /**
     * 课程截屏
     */
    fun setCaptureEnable(enable: Boolean)
}
