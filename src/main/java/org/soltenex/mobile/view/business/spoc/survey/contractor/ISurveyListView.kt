/*
 * Single callback through which a presenter hands a survey list screen its rows, possibly null.
 */
package org.soltenex.mobile.view.business.spoc.survey.contractor

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.mvp.BaseContract

interface ISurveyListView : BaseContract.IView {

    fun showSchedule(schedules: List<MultiItemEntity>?)
}
