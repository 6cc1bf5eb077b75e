/*
 * View side of the course screen's MVP contract, through which the presenter pushes the cover,
 * title, course detail and study record. It reports collect and cancel-collect outcomes as paired
 * success and failure calls, and switches the screen to its completed, visitor or offline state.
 */
package com.ralmeren.mcourse.views.microcourse.contract

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.course.ClassDetail

interface IMicroCourse : BaseContract.IView{

    fun setCover(cover:String)

    fun setCourseName(name:String)

    fun changToPlayVideo(courseComponent: CourseComponent)

    fun setCourseInfo(courseDetail:ClassDetail)

    fun insertStudyRecord(cover: String, courseDetail: ClassDetail)

    fun refreshCollectStatus(isCollect: Boolean)

    fun addCollectSuccess()

    fun addCollectFailed()

    fun cancelCollectSuccess()

    fun cancelCollectFailed()

    fun showCompleted()

    fun showVisitorView()

    fun showOffline()

    fun refreshLastCourseInfoHeaderView(courseComponent: CourseComponent?)

}
