/*
 * Keeps the class id and survey status from the launching bundle and opens the survey detail
 * screen for a tapped lesson row.
 */
package org.soltenex.mobile.view.business.spoc.survey.presenter

import android.content.Context
import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleItemType
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleLesson
import org.soltenex.mobile.view.business.spoc.survey.contractor.ISurveyListView

class SurveyListPresenter : BaseRxPresenter<ISurveyListView>() {
    private var clazzId: String? = null
    private var surveyStatus: Int = 0

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            clazzId = it.getString("class_id")
            surveyStatus = it.getInt("spoc_survey_status")
        }
    }

    /**
     * Null rows and rows whose itemType is not the lesson type are ignored. The class id and
     * status come from initData, so they are null and zero if it has not run.
     */
    fun openSurveyDetail(context: Context, sheduleLesson: ScheduleLesson?) {
        if(null == sheduleLesson) return
        if (sheduleLesson.itemType == ScheduleItemType.TYPE_SCHEDULE_LESSON) {
            Router.showSpocSurveyDetail(context, clazzId, sheduleLesson.schedule, surveyStatus)
        }
    }
}
