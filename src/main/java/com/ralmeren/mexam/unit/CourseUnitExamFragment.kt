/*
 * Shows one exam's summary: full score, time limit, pass score, the user's own score and pass
 * status, and a bottom button whose label and enabled state follow the exam status. The presenter
 * switches the shared SimpleStateView through the loading, normal, empty and error methods, then
 * hands an ExamDetail to showExamDetail. showExamDetail fills the fields and then sets the button.
 * The start button routes on the presenter's examId, and newInstance stores the id under the
 * "examCourseId" argument key.
 */
package com.ralmeren.mexam.unit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.model.data.course.ExamConstant
import com.wang.avi.AVLoadingIndicatorView

class CourseUnitExamFragment : BaseMvpFragment<CourseUnitExamPresenter>(), ICourseUnitExamView {
    override fun initPresenter(): CourseUnitExamPresenter {
        return CourseUnitExamPresenter()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_course_unit_exam
    }

    /**
     * Every state method looks up the same state_view; requireView throws if the fragment has no
     * view yet or any more.
     */
    override fun showLoading() {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    override fun loadFinished() {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showNormal()
    }

    override fun showEmpty() {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    override fun showError(throwable: Throwable?) {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showError()
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<TextView>(R.id.tv_start_exam).setOnClickListener {
            // isEmpty() == true is false for null, so only an empty string shows the wait toast;
            // null and non-empty ids both go to ExamRouter.
            if (mPresenter.examId?.isEmpty() == true) {
                ToastUtils.toastShort(mContext, mContext.getString(R.string.v2_wait))
            } else {
                ExamRouter.showExamDetail(mContext, mPresenter.examId)
            }
        }
    }

    override fun showExamDetail(examDetail: ExamDetail) {
        requireView().findViewById<TextView>(R.id.tv_exam_full_score)?.let {
            // A missing paper score or answer time shows the value_empty text instead.
            it.text = examDetail.paperScore?.toString() ?: mContext.getString(R.string.value_empty)
        }
        requireView().findViewById<TextView?>(R.id.tv_exam_time_limit)?.let {
            it.text = examDetail.answerTime?.toString() ?: mContext.getString(R.string.value_empty)
        }

        setExamPassScore(examDetail)

        requireView().findViewById<TextView?>(R.id.tv_exam_my_limit)?.text = examDetail.examLimitShow

        requireView().findViewById<TextView?>(R.id.tv_exam_admin)?.text = examDetail.ownerUserName

        requireView().findViewById<TextView?>(R.id.tv_exam_my_exam_code)?.text = examDetail.examinationCode

        setExamPassStatus(examDetail)
        // examStatus arrives as a string, and toIntOrNull turns a non-numeric value into null,
        // which the button logic treats as startable. Only isContinue == 1 allows a retake after a
        // pass.
        setBottomButtonExamStatus(examDetail.examStatus?.toIntOrNull(), examDetail.passStatus, examDetail.isContinue == 1)
    }

    private fun setExamPassScore(examDetailInfo: ExamDetail) {
        // The pass score is shown only when the flag is non-null and is none of the three listed
        // publish states. A null flag yields false through the elvis, so the field shows "--".
        val showPassScore =
        examDetailInfo.showExamResultFlag?.let {
            it == ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN || it == ExamConstant.RESULT_PUBLISH_STATUS_ONLY || it == ExamConstant.RESULT_PUBLISH_SCORE_ONLY
        }?.not() ?: false

        if (showPassScore) {
            requireView().findViewById<TextView?>(R.id.tv_exam_pass_score)?.text = examDetailInfo.passScore?.toString() ?: "0"
        } else {
            requireView().findViewById<TextView?>(R.id.tv_exam_pass_score)?.text = "--"
        }
    }

    private fun setExamPassStatus(examDetailInfo: ExamDetail) {
        // A non-numeric passStatus parses to null and takes the not-joined branch, the same as a
        // missing one.
        when (examDetailInfo.passStatus?.toIntOrNull()) {
            ExamDetail.RESULT_STATUS_SUCCESS -> {//考试通过
                setExamPassStatusStyleWithPublish(R.color.exam_result_pass, mContext.resources.getString(
                    R.string.exam_status_pass), examDetailInfo.maxScore, examDetailInfo)
            }
            // While marking is in progress no score exists yet, so "--" is passed in place of
            // maxScore.
            ExamDetail.RESULT_STATUS_MARKING -> {//批阅中
                setExamPassStatusStyleWithPublish(R.color.exam_result_checking, mContext.resources.getString(
                    R.string.exam_status_checking), "--", examDetailInfo)
            }
            ExamDetail.RESULT_STATUS_FAILED -> {//考试失败
                setExamPassStatusStyleWithPublish(R.color.exam_result_faild, mContext.resources.getString(
                    R.string.exam_status_fail), examDetailInfo.maxScore, examDetailInfo)
            }
            ExamDetail.RESULT_STATUS_NOT_JOIN, null -> {//未参加
                setExamPassStatusStyle(R.color.exam_result_not_do, "--")
            }
            else -> {
                setExamPassStatusStyle(R.color.exam_result_not_do, mContext.resources.getString(R.string.exam_status_fail))
            }
        }
    }

    private fun setExamPassStatusStyleWithPublish(colorId: Int, statusString: String, myScore: String?, examDetailInfo: ExamDetail) {
        // This is a plain let, not ?.let, so a null flag still enters, and the it != null tests
        // then hide both values. For example, RESULT_PUBLISH_SCORE_ONLY shows the score in colorId
        // but replaces the status with the unpublish text.
        examDetailInfo.showExamResultFlag.let {
            val showExamScore = it != null && it != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && it != ExamConstant.RESULT_PUBLISH_STATUS_ONLY // 分数可见
            val showExamStatus = it != null && it != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && it != ExamConstant.RESULT_PUBLISH_SCORE_ONLY // 及格情况可见

            setUserExamScore(if (showExamScore) colorId else R.color.exam_result_not_do, if (showExamScore) myScore else "--")
            setUserExamStatus(if (showExamStatus) colorId else R.color.exam_result_unpublish, if (showExamStatus) statusString else mContext.resources.getString(R.string.exam_status_unpublish))
        }
    }

    /**
     * Neither caller passes myScore, so this path always shows "--" as the score, in the same
     * colour as the status.
     */
    private fun setExamPassStatusStyle(colorId: Int, statusString: String, myScore: String = "--") {
        setUserExamStatus(colorId, statusString)
        setUserExamScore(colorId, myScore)
    }

    private fun setUserExamStatus(colorId: Int, statusString: String?) {
        requireView().findViewById<TextView?>(R.id.tv_exam_my_status)?.text = statusString
        requireView().findViewById<TextView?>(R.id.tv_exam_my_status)?.setTextColor(ContextCompat.getColor(mContext, colorId))
    }

    private fun setUserExamScore(colorId: Int, myScore: String?) {
        // A null or empty score is shown as "--", so the marking and not-joined cases look the
        // same here.
        requireView().findViewById<TextView?>(R.id.tv_exam_my_score)?.text = if (EmptyHelper.isEmptyOrNull(myScore)) "--" else myScore
        requireView().findViewById<TextView?>(R.id.tv_exam_my_score)?.setTextColor(ContextCompat.getColor(mContext, colorId))
    }

    private fun setBottomButtonExamStatus(examStatus: Int?, passStatus: String?, canExamAgain: Boolean) {
        // The spinner is hidden as soon as detail arrives, whatever the status.
        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_spinner).visibility = View.GONE
        // A status that matches no branch leaves the button text and enabled state as they were.
        when (examStatus) {
            ExamDetail.EXAM_STATU_NORMAL -> { // 可开始考试
                // A passed result disables the button only when no retake is allowed; otherwise
                // the user can start again.
                if (passStatus?.toIntOrNull() == ExamDetail.RESULT_STATUS_SUCCESS && !canExamAgain) { // 不可重新考试
                    setBottomButtonStyle(R.string.exam_status_pass, false)
                } else {
                    setBottomButtonStyle(R.string.exam_start, true)
                }
            }
            ExamDetail.EXAM_STATU_PERMISSION -> { // 代理考试
                setBottomButtonStyle(R.string.exam_limit_proxy, false)
            }
            ExamDetail.EXAM_STATU_NOT_BEGING -> { // 考试时间未到
                setBottomButtonStyle(R.string.exam_limit_time_nostart, false)
            }
            ExamDetail.EXAM_STATU_FINISHED -> { // 考试时间已过
                setBottomButtonStyle(R.string.exam_limit_time_end, false)
            }
            ExamDetail.EXAM_STATU_OVER_LIMIT -> { // 超出考试次数
                setBottomButtonStyle(R.string.exam_limit_over_count, false)
            }
            ExamDetail.EXAM_STATU_COUNTIUN -> { // 继续考试
                setBottomButtonStyle(R.string.exam_continue, true)
            }
            7 -> { // 已通过
                setBottomButtonStyle(R.string.exam_limit_pass, false)
            }
            // A missing or unparsable status falls back to a startable button.
            null -> { // 可开始考试
                setBottomButtonStyle(R.string.exam_start, true)
            }
        }
    }

    private fun setBottomButtonStyle(resId: Int, enable: Boolean) {
        // The text, the enabled flag and the card colour are set together, so a disabled button is
        // always shown on the grey card.
        requireView().findViewById<TextView>(R.id.tv_start_exam).text = resources.getString(resId)
        requireView().findViewById<TextView>(R.id.tv_start_exam).isEnabled = enable
        requireView().findViewById<CardView>(R.id.card_start_exam).setCardBackgroundColor(ContextCompat.getColor(mContext, if (enable) R.color.edx_brand_primary_base else R.color.xCCCCCC))
    }

    companion object {
        /**
         * The id goes in under "examCourseId", the same key ExamRecordsViewModel.initData reads
         * from its bundle.
         */
        fun newInstance(examId: String): CourseUnitExamFragment {
            return (CourseUnitExamFragment().apply {
                arguments = Bundle().apply {
                    putString("examCourseId", examId)
                }
            })
        }
    }
}
