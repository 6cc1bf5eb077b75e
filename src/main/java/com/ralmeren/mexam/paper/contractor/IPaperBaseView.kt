/*
 * Declares the callbacks a paper screen implements on top of BaseContract.IView. They cover
 * request error, empty and network states. They fill the title, status, time, subject indexes and
 * list, the current subject and the footer from PaperStatus. They also report marking, submission
 * and switch-listening outcomes.
 */
package com.ralmeren.mexam.paper.contractor

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mexam.model.ExamAntiCheating
import com.ralmeren.mexam.model.PaperResult
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PapersRequestParam

interface IPaperBaseView : BaseContract.IView {

    fun showRequestException()

    fun showErrorStatus(status: Int)

    //请求答卷成功
    fun fillTitleView(examParams: PapersRequestParam, paperStatus: PaperStatus)

    /**
     * lastTime may be null, while examResultId is non-null here and also in paperSubmitSuccess and
     * startListenerSwitch.
     */
    fun fillPaperInExamStatusAndTime(paperStatus: PaperStatus, lastTime: String?, examResultId: String)

    fun fillHorizontalPaperIndexs()

    fun fillPaperSubjects(subjects: List<PaperSubject>?)

    fun fillPaperCurrentSubjectInfo(paperStatus: PaperStatus)

    fun fillFooterStatus(paperStatus: PaperStatus)

    fun markSubjectSuccess(inEnd: Boolean)

    fun onInitDataEnd()

    fun paperSubmitStart()

    fun paperSubmitSuccess(paperResult: PaperResult, examResultId: String)

    fun openCheatingPage(cheating: ExamAntiCheating, examinationId: String?)

    fun paperSubmitError()

    fun closePaperAfterAutoSubmitError()

    fun showNetworkDisable()

    fun startListenerSwitch(switchTime: Int, examResultId: String, actionOfSwitchOver: Int?)

    fun showDataEmpty()

    fun hideLoading()
}
