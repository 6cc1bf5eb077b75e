/*
 * Callbacks the exam detail presenter invokes on its view. They cover exam info and permission
 * results, denial, offline and error states, and favourite add/cancel results. They also cover
 * account updates, the verification-code send, resend and verify steps, and the end of an info
 * update.
 */
package com.ralmeren.mexam.detail.contractor

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.ExamResponse
import com.ralmeren.model.data.user.Account

interface IExamDetailView : BaseContract.IView{
    fun setExamDetailInfo(examDetail: ExamDetail)
    fun refreshPermission(examDetail: ExamDetail?,examResponse:ExamResponse?)
    fun showPermissionDenied(adminName: String?)
    fun showNotMobileExam()
    fun showExeption(throwable: Throwable?)
    fun showCompleted()
    fun showVisitorView()
    fun showOffline()
    fun showAddCollectResult(isSuccess: Boolean)
    fun showCancelCollectResult(isSuccess: Boolean)
    fun refreshCollectStatus(isCollect: Boolean)
    fun onAccountUpdate(account: Account?)
    fun resendCodeStatus(isHighLight: Boolean, num: Int)
    fun sendCodeFail(error: String?)
    fun verifyCodeFail(error: String?)
    fun verifyCodeSuccess()
    fun onUpdateInfoFinish(success: Boolean)


}
