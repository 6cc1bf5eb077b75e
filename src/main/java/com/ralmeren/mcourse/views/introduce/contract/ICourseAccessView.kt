/*
 * Declares the view-side calls a presenter makes for a course evaluation screen. They toggle a
 * waiting indicator, show evaluation status and results, append further pages or report a failed
 * page load, enable or disable loading more, and report the outcome of adding or ending an
 * evaluation.
 */
package com.ralmeren.mcourse.views.introduce.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.model.CourseEvaluation
import com.ralmeren.mcourse.model.EvaluateChild
import com.ralmeren.mcourse.model.EvaluationStatus

interface ICourseAccessView : BaseContract.IView {
    fun showWait()
    fun hideWait()
    fun showLoadingCompleted()
    fun showEvaluationStatus(evaluationStatus: EvaluationStatus?)
    fun showEvaluationResult(courseEvaluation: CourseEvaluation?)
    fun showLoadMoreFailed()
    fun addResponseSuccess(evaluateChild: EvaluateChild?)
    fun loadingMoreEvaluation(courseEvaluation: CourseEvaluation?)
    fun setLoadMoreEnable(hasNext: Boolean)
    fun endEvaluation(success: Boolean)
}
