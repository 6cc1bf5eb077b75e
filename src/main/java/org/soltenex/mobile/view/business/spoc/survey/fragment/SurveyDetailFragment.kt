/*
 * Shows one survey's questions and lets the user submit answers through a presenter. The presenter
 * drives the screen through the detail-view callbacks: showLoading opens a wait dialog,
 * showSurveyDetail fills the adapter, and freshAdapterStatus picks answerable or read-only mode.
 * The adapter's answer watcher enables the bottom button only when it reports no unfinished
 * answers. A spinner in that button marks a submission in flight, and taps are ignored while it
 * shows. Success disables the button and leaves the screen, while failure restores the button and
 * reports the error.
 */
package org.soltenex.mobile.view.business.spoc.survey.fragment

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseMvpFragment

import java.net.ConnectException

import kotlinx.android.synthetic.main.fragment_spoc_survey_detail.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.survey.SurveyDetail
import org.soltenex.mobile.view.business.spoc.survey.adapter.SurveyDetailAdapter
import org.soltenex.mobile.view.business.spoc.survey.contractor.ISurveyDetailView
import org.soltenex.mobile.view.business.spoc.survey.presenter.SurveyDetailPresenter

class SurveyDetailFragment : BaseMvpFragment<SurveyDetailPresenter>() , ISurveyDetailView{
    companion object {
        /**
         * When bundle is null, the fragment gets no arguments.
         */
        fun newInstance(bundle: Bundle?): SurveyDetailFragment {
            return SurveyDetailFragment().apply {
                bundle?.apply {
                    arguments = this
                }
            }
        }
    }

    override fun initPresenter(): SurveyDetailPresenter {
        return SurveyDetailPresenter()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_spoc_survey_detail
    }

    /**
     * Created on first access. Its watcher flips the submit button each time the adapter reports
     * whether any answer is still missing.
     */
    private val surveyDetailAdapter: SurveyDetailAdapter by lazy {
        SurveyDetailAdapter(mContext).apply {
            this.answerWatch = object : SurveyDetailAdapter.AnswerWatch {
                override fun onAnswered(notFinished: Boolean) {
                    if (notFinished) {
                        enableBottomSubmit(false)
                    } else {
                        enableBottomSubmit(true)
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        recycler_view.adapter = surveyDetailAdapter
        recycler_view.layoutManager = LinearLayoutManager(mContext)

        // The button starts disabled until the adapter reports that every answer is given.
        enableBottomSubmit(false)
    }

    override fun initListeners() {
        super.initListeners()
        bottom_btn_layout.setOnClickListener {
            // A visible spinner means a submission is running or has already succeeded, so further
            // taps are dropped rather than sending a second request.
            if (loading_spinner.visibility == View.VISIBLE)
                return@setOnClickListener

            // Incomplete answers get a toast instead of a request. Otherwise the answers collected
            // by the adapter go to the presenter.
            if(surveyDetailAdapter.checkAnswerStatusNotFinished()) {
                ToastUtils.toastShort(context, mContext.resources.getString(R.string.spoc_survey_has_no_answer))
            } else {
                mPresenter.submitSurvey(surveyDetailAdapter.userAnswers)
            }
        }
    }

    override fun showLoading() {
        showWaitDialog()
    }

    override fun showEmpty() {
        dismissWaitDialog()
        state_view.showEmpty()
    }

    override fun showError(throwable: Throwable?) {
        super.showError(throwable)
        dismissWaitDialog()
        state_view.showError()
    }

    override fun showSurveyDetail(surveyDetail: SurveyDetail?) {
        // A null detail falls through to the empty state. Otherwise the wait dialog opened by
        // showLoading is closed and the questions are handed to the adapter.
        surveyDetail?.run {
            state_view.showNormal()
            dismissWaitDialog()

            surveyDetailAdapter.freshAdapter(this.questions)

        } ?: showEmpty()
    }

    override fun freshAdapterStatus(status: Int) {
        surveyDetailAdapter.status = status
        // STATUS_DONE is shared with the list screen. A done survey swaps the submit label for a
        // feedback text, and any other value keeps the label.
        if (status == SurveyListFragment.STATUS_DONE) {
            bottom_btn_text.visibility = View.GONE
            tvw_state_feedback.visibility = View.VISIBLE
        } else {
            bottom_btn_text.visibility = View.VISIBLE
            tvw_state_feedback.visibility = View.GONE
        }
    }


    override fun beginSubmit() {
        setBottomStyle(true)
    }

    override fun submitSuccess() {
        // The spinner is left showing, so the click guard keeps rejecting taps while the screen
        // closes.
        setBottomStyle(true)
        enableBottomSubmit(enable = false, commitFinished = true)
        ToastUtils.toastShort(mContext, mContext.getString(R.string.spoc_survey_submit_success))
        mContext.onBackPressed()
    }

    override fun submitFailed(throwable: Throwable) {
        setBottomStyle(false)
        // A ConnectException is reported as a network problem, and every other error gets the
        // general failure message.
        if (throwable is ConnectException) {
            ToastUtils.toastShort(mContext, mContext.getString(R.string.netwokDisable))
        } else {
            ToastUtils.toastShort(mContext, mContext.getString(R.string.spoc_survey_submit_fail))
        }
    }

    /**
     * The label depends only on commitFinished, so a disabled button still reads as not yet
     * submitted unless that flag is set.
     */
    private fun enableBottomSubmit(enable: Boolean, commitFinished: Boolean = false) {
        if (enable) {
            bottom_btn_layout.isClickable = true
            bottom_btn_layout.background = ContextCompat.getDrawable(mContext, R.drawable.edx_enroll_button)
        } else {
            bottom_btn_layout.isClickable = false
            bottom_btn_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.edx_brand_gray_back))
        }
        bottom_btn_text.text = if (commitFinished) {
            mContext.getString(R.string.submissioned)
        } else {
            mContext.getString(R.string.submission)
        }
    }

    /**
     * Swaps the button label for the spinner while a request runs and back when it ends. The
     * spinner's visibility is what the click guard checks.
     */
    private fun setBottomStyle(inRequest: Boolean) {
        if (inRequest) {
            loading_spinner.visibility = View.VISIBLE
            loading_spinner.show()
            bottom_btn_text.visibility = View.GONE
        } else {
            loading_spinner.hide()
            loading_spinner.visibility = View.GONE
            bottom_btn_text.visibility = View.VISIBLE
        }
    }
}
