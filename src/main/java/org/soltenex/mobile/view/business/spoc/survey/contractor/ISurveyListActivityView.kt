/*
 * Callbacks for a screen showing surveys split into to-do and done lists of rows, or an empty
 * state.
 */
package org.soltenex.mobile.view.business.spoc.survey.contractor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.mvp.BaseContract

interface ISurveyListActivityView : BaseContract.IView {
    fun showTodoSurveyList(todoListSchedules: List<MultiItemEntity>)

    fun showDoneSurveyList(doneListSchedules: List<MultiItemEntity>)

    fun  showEmptySurveyList()
}
