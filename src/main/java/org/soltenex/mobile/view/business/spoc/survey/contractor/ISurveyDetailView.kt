/*
 * Callbacks a survey detail screen implements so a presenter can push content, answer mode and
 * each submission stage.
 */
package org.soltenex.mobile.view.business.spoc.survey.contractor

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.survey.SurveyDetail

interface ISurveyDetailView : BaseContract.IView {
    fun showSurveyDetail(surveyDetail: SurveyDetail?)
    fun freshAdapterStatus(status: Int)

    fun beginSubmit()
    fun submitSuccess()
    fun submitFailed(throwable: Throwable)
}
