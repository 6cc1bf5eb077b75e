/*
 * Declares the callbacks a course-unit screen offers its presenter: the title, adapter data and
 * starting position, moving the current page, the audio icon's visibility, seeking to a saved
 * playback position, and an evaluation flow that runs from its start through screen capture and a
 * dialog to a success or failure end.
 */
package com.ralmeren.mcourse.views.unit.contractor

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.model.EvaluationStatus
import com.ralmeren.mcourse.views.introduce.dialog.AddEvaluationDialog
import java.util.ArrayList

/**
 * <pre>
 *     Describe : the interface about course unit
 * </pre>
 */
interface ICourseUnitView : BaseContract.IView {
    fun initTitle(title: String)
    fun initAdapter(courseComponentVos: ArrayList<CourseComponent>)
    fun initPosition(position: Int)
    fun updateCurrentItem(position: Int)
    fun updateViewPagerStatus(courseComponent: CourseComponent)
    fun updateAudioIconStatus(visibility: Int)
    fun startSeekLastPosition(position: Long)
    fun beginDoEvaluation()
    fun getScreenCapture(courseId: String)
    fun endEvaluation(isSuccess: Boolean)
    fun showEvaluationDialog(evaluationDialog: AddEvaluationDialog)
    fun onPageLoaded(pos: Int)
    fun updateEvaluationStatus(evaluationStatus: EvaluationStatus)
}
