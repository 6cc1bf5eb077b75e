/*
 * Loads the survey for one class schedule, shows it, and sends the learner's answers back.
 * initData reads the schedule, class id and status from the bundle. requestSurveyDetail then
 * fetches either the blank questions or the stored answers, depending on whether the schedule
 * already carries a survey status. Both paths keep the loaded survey in surveyDetail, which
 * submitSurvey needs before it sends anything. A successful submit is broadcast on the shared bus,
 * where SurveyListActivityPresenter listens for it to refresh its lists.
 */
package org.soltenex.mobile.view.business.spoc.survey.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.ralmeren.model.data.course.ClassDetail
import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.model.data.survey.SurveyAnswer
import org.soltenex.mobile.model.data.survey.SurveyAnswerDetail
import org.soltenex.mobile.model.data.survey.SurveyDetail
import org.soltenex.mobile.model.data.survey.SurveySubmit
import org.soltenex.mobile.view.business.spoc.survey.contractor.ISurveyDetailView

class SurveyDetailPresenter : BaseRxPresenter<ISurveyDetailView>() {
    var schedule: ClassDetail.Schedule? = null

    var clazzId: String? = null

    var status: Int = 0

    private var surveyDetail: SurveyDetail? = null

    private val spocApi: SpocApi by lazy {
        SpocApi.getInstance()
    }

    /**
     * The status reaches the view only when a bundle is present. A null bundle leaves schedule
     * null, so the empty view is shown and no request is made.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            schedule = it.getParcelable("spoc_schedule")
            clazzId = it.getString("class_id")
            status = it.getInt("spoc_survey_status")
            mView.freshAdapterStatus(status)
        }
        if (schedule == null) {
            mView.showEmpty()
            return
        }
        requestSurveyDetail()
    }

    fun submitSurvey(answers: Map<String, SurveyAnswer>){
        // Until a survey has loaded, submitting silently does nothing.
        surveyDetail ?: return
        val submit = SurveySubmit()
        submit.survey_uuid = surveyDetail!!.uuid
        submit.aggregation_key = clazzId
        submit.item_key = schedule?.uuid
        // The map keys are discarded, and each value becomes one entry of the submitted answer
        // list.
        val list = answers.values.toMutableList()
        submit.answers = list
        // The last callback runs on subscription and puts the view into its submitting state. On
        // success the bus event is sent before the view is told.
        addDisposableObserver(spocApi.submitClassScheduleSurvey(submit)
                .subscribe({
                    sendSubmitSuccessMessage()
                    mView.submitSuccess()
                }, {
                    mView.submitFailed(it)
                }, {

                }, {
                    mView.beginSubmit()
                }))
    }

    /**
     * Re-runs the same choice between questions and stored answers, using the schedule kept from
     * initData.
     */
    override fun retry() {
        super.retry()
        requestSurveyDetail()
    }

    private fun requestSurveyDetail(){
        schedule ?: return
        // A null survey status means nothing has been answered yet, so the blank survey is
        // fetched. Otherwise the status uuid selects the stored answers.
        if(schedule!!.surveyStatus == null){
            doRequestSurveySubject()
        }else{
            doRequestSurveyAnswer(schedule!!.surveyStatus.uuid)
        }
    }

    private fun doRequestSurveySubject(){
        addDisposableObserver(spocApi.clazzScheduleSurveyDetail
                ?.subscribe({response: SurveyDetail? ->
                    surveyDetail = response
                    mView.showSurveyDetail(response)
                },{
                    mView.showError(it)
                },{

                },{
                    mView.showLoading()
                }))
    }

    private fun doRequestSurveyAnswer(surveyId: String?) {
        // The response is dereferenced with !!, so a null success value goes straight into
        // parseSurveyAnswer's non-null parameter.
        addDisposableObserver(spocApi.getClazzScheduleSurveyAnswerDetail(surveyId)
            ?.subscribe({ response: SurveyAnswerDetail? ->
                parseSurveyAnswer(response!!)
            }, {
                mView.showError(it)
            }, {

            }, {
                mView.showLoading()
            }))
    }

    /**
     * Attaches answers to questions by matching question_uuid against uuid, looping over every
     * answer for each question. If two answers share a question uuid, the later one wins. When the
     * survey or its questions are null, nothing is matched, but that survey is still stored and
     * shown.
     */
    private fun parseSurveyAnswer(surveyAnswerDetail: SurveyAnswerDetail) {
        val questions = surveyAnswerDetail.survey?.questions
        if (questions != null) {
            for (question in questions) {
                for (answer in surveyAnswerDetail.answers) {
                    if (answer.question_uuid == question.uuid) {
                        question.surveyAnswer = answer
                    }
                }
            }
        }
        surveyDetail = surveyAnswerDetail.survey
        mView.showSurveyDetail(surveyAnswerDetail.survey)
    }

    private fun sendSubmitSuccessMessage() {
        // 88: bus event code telling listeners that a survey was submitted
        CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_SURVEY_SUBMISSON_SUCCESS))
    }
}
