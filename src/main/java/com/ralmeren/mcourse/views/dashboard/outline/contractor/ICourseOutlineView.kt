/*
 * Declares the callbacks a presenter uses to drive the course outline screen: delivering the row
 * list or a load error, expanding a chapter, marking the recent section, passing download states
 * and setting video mode.
 */
package com.ralmeren.mcourse.views.dashboard.outline.contractor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseChapter

interface ICourseOutlineView : BaseContract.IView {
    fun loadCourseComponentFailed(throwable: Throwable)

    fun setResultData(dataList: List<MultiItemEntity>)

    fun setChapterExpand(courseChapter: CourseChapter?, index: Int)

    fun update(courseId: String?)

    fun updateRecentSection(sectionId: String?)

    fun setDownloadStates(states: Map<String, Boolean>)

    fun initIsVideo(isVideo: Boolean)
}
