/*
 * Declares the view-side calls a presenter makes for a course introduction screen. They set the
 * cover, name and introduction info, toggle the waiting state, and report collect and
 * cancel-collect results. Other calls refresh collect, enroll and button state, or signal offline,
 * capture and evaluation changes.
 */
package com.ralmeren.mcourse.views.introduce.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.course.CourseIntroducelInfo

interface ICourseIntroduce : BaseContract.IView {
    fun dimissWaiting()
    fun setCover(cover: String?,videoCover:String?)
    fun setName(name: String?)
    fun setIntroduceInfro(courseIntroducelInfo: CourseIntroducelInfo)
    fun showCompleted()
    fun showAddCollectResult(isSuccess: Boolean)
    fun showCancelCollectResult(isSuccess: Boolean)
    fun showWaiting()
    fun refreshCollectStatus(isCollect: Boolean)
    fun showOffline()
    fun setCaptureEnable(enable: Boolean)
    fun goEvaluation()
    fun showEnrollStatus(active: Boolean)
    fun refreshButtonStatus()
}
