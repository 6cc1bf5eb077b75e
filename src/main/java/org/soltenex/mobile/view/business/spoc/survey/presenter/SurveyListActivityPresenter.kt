/*
 * Splits a class's schedules into a to-do survey list and a done survey list, then keeps both
 * current. initData reads the policy and class id, and composeSurveyStatus divides the schedules
 * by whether they carry a survey status. composeSchedule turns each group into a list of date
 * headers and lesson rows for the view. After the first display, a survey-submitted event on the
 * shared bus triggers a fetch of all answered surveys for the class. Those results are copied onto
 * matching schedules before both lists are rebuilt, reusing the same two list instances.
 */
package org.soltenex.mobile.view.business.spoc.survey.presenter

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.SurveyStatus
import com.ralmeren.utils.base.DateUtil
import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleDate
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleLesson
import org.soltenex.mobile.view.business.spoc.survey.contractor.ISurveyListActivityView

class SurveyListActivityPresenter : BaseRxPresenter<ISurveyListActivityView>() {
    private var spocPolicy: ClassDetail.SpocPolicy? = null
    private val answeredSurveys = ArrayList<SurveyStatus>()
    private var todoListSchedules = ArrayList<MultiItemEntity>()
    private var doneListSchedules = ArrayList<MultiItemEntity>()

    private var clazzId: String? = null

    private val spocApi: SpocApi by lazy { SpocApi.getInstance() }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            spocPolicy = it.getParcelable("spoc_policy")
            clazzId = it.getString("class_id")
        }

        // With no policy or no schedules, the bus is never observed, so later submissions do not
        // refresh this screen.
        if (spocPolicy == null || spocPolicy!!.schedules.isNullOrEmpty()) {
            mView.showEmptySurveyList()
            return
        }
        composeSurveyStatus(spocPolicy)
        observeRXBus()
    }

    private fun composeSurveyStatus(spocPolicy: ClassDetail.SpocPolicy?) {
        if (spocPolicy != null) {
            todoListSchedules = composeSchedule(spocPolicy.schedules
                    .filter { it.surveyStatus == null },
                    todoListSchedules)
            doneListSchedules = composeSchedule(spocPolicy.schedules
                    .filter { it.surveyStatus != null },
                    doneListSchedules)
        }
        mView.showTodoSurveyList(todoListSchedules)
        mView.showDoneSurveyList(doneListSchedules)
    }

    /**
     * A date header is added only when a schedule's local day differs from the previous
     * schedule's, so the input is expected in start-time order. Days A, A, B give header A,
     * lesson, lesson, header B, lesson. Days A, B, A would give header A twice.
     */
    private fun composeSchedule(schedules: List<ClassDetail.Schedule>, listSchedules: ArrayList<MultiItemEntity>): ArrayList<MultiItemEntity>{
        listSchedules.clear()
        if (schedules.isEmpty()) {
            return listSchedules
        }
        schedules.forEachIndexed { index, schedule ->
            if (index == 0) {
                listSchedules.add(ScheduleDate(DateUtil.formatEdxScheduleUTCStringToLocalYMD(schedule.start_time)))
            } else if (index > 0) {
                val currentDate = DateUtil.formatEdxScheduleUTCStringToLocalYMD(schedule.start_time)
                val previousDate =
                        DateUtil.formatEdxScheduleUTCStringToLocalYMD(schedules[index - 1].start_time)
                if (currentDate != previousDate) {
                    listSchedules.add(ScheduleDate(currentDate))
                }
            }
            listSchedules.add(ScheduleLesson(schedule))
        }
        return listSchedules
    }

    private fun observeRXBus(){
        addDisposableObserver(CommonRxBus.getInstance()
                .toObserverable()
                .subscribe{ event: CommonRxBus.Event ->
                    // 88: a survey was submitted, reload the survey states
                    if (event.code == CommonActionType.RXBUS_EVENT_SURVEY_SUBMISSON_SUCCESS) {
                        requestSurveyStatus()
                    }
                })
    }

    private fun requestSurveyStatus() {
        // Without a class id no request is made and the lists keep their current content.
        if(TextUtils.isEmpty(clazzId)) return
        // A failure is only logged, and the lists stay as they were.
        val disposable = spocApi.getClazzScheduleAllSurvey(clazzId)
                ?.subscribe({ s: List<SurveyStatus>? ->
                    answeredSurveys.clear()
                    // The cached list is cleared first, so a null or empty reply leaves it empty,
                    // and parseScheduleSurveyStatus then returns without rebuilding.
                    if (!s.isNullOrEmpty()) {
                        answeredSurveys.addAll(s)
                    }
                    parseScheduleSurveyStatus()
                }, {throwable ->
                    Log.i("requestSurveyStatus", "error: $throwable")
                })
        addDisposableObserver(disposable)
    }

    private fun parseScheduleSurveyStatus() {
        // Statuses already set on schedules are never cleared here, so a schedule can only move
        // from to-do to done.
        if (answeredSurveys.isEmpty()) return
        // A schedule gets each answered status whose item_key equals its uuid, and the last match
        // wins. SurveyDetailPresenter submits with item_key set to the schedule uuid.
        spocPolicy?.let { policy ->
                policy.schedules?.forEach { schedule ->
                    answeredSurveys.filter { it.item_key == schedule.uuid }
                            .forEach { surveyStatus ->
                                schedule.surveyStatus = surveyStatus
                            }
                }
                composeSurveyStatus(spocPolicy)
        }
    }
}
