/*
 * Shows one exam's details: full and pass score, time limit, start and end time, admin, exam code,
 * summary, and the user's own result. The layout is inflated once and kept in rootView, and the
 * last ExamDetail is stored so onViewCreated can reapply it. The result's status code picks the
 * colour and text. The exam's result-publish flag then decides separately whether the score and
 * the status are shown or masked.
 */
package com.ralmeren.mexam.detail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseFragment
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.model.data.course.ExamConstant
import com.ralmeren.utils.base.DateUtil

class ExamDetailInfoFragment : BaseFragment() {
    /**
     * Reused on later onCreateView calls, so a recreated fragment view returns the same view
     * object with its current texts.
     */
    private var rootView: View? = null
    /**
     * Kept so the detail set before a view recreation is shown again in onViewCreated.
     */
    private var examDetailInfo: ExamDetail? = null

    companion object {

        fun newInstance(args: Bundle?): ExamDetailInfoFragment {
            val fragment = ExamDetailInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exam_home_info, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reapplies the stored detail; if none was set, the null branch fills placeholders.
        setExamDetailInfo(examDetailInfo)
    }


    /**
     * Needs the view to exist, since every step goes through requireView(). With null, only pass
     * score, full score and time limit get placeholders; the other fields keep their previous
     * text.
     */
    fun setExamDetailInfo(examDetailInfo: ExamDetail?) {
        this.examDetailInfo = examDetailInfo
        if (this.examDetailInfo == null) {
            requireView().findViewById<TextView>(R.id.tvExamPassScore)?.text = "--"
            requireView().findViewById<TextView>(R.id.tvExamFullScore)?.text = "0"
            requireView().findViewById<TextView>(R.id.exam_limit_time_tvt)?.text = "0"
            return
        }
        // A null paper score or answer time shows "0".
        requireView().findViewById<TextView>(R.id.tvExamFullScore)?.text = this.examDetailInfo?.paperScore?.toString() ?: "0"
        requireView().findViewById<TextView>(R.id.exam_limit_time_tvt)?.text = this.examDetailInfo?.answerTime?.toString() ?: "0"
        setExamPassScore(this.examDetailInfo)
        this.examDetailInfo?.let {
            val startTime = DateUtil.DateString2formatString(it.beginTime)
            val endTime = DateUtil.DateString2formatString(it.endTime)
            requireView().findViewById<TextView>(R.id.tvExamStartTime)?.text = startTime
            requireView().findViewById<TextView>(R.id.tvExamEndTime)?.text = endTime
            requireView().findViewById<TextView>(R.id.tvExamLimitDegree)?.text = it.examLimitShow
            requireView().findViewById<TextView>(R.id.tvExamAdmin)?.text = it.ownerUserName
            requireView().findViewById<TextView>(R.id.tvExamCode)?.text = it.examinationCode
            setExamPassStatus(it)
            setExamSummary(it.summary)
        }
    }

    private fun setExamPassScore(examDetailInfo: ExamDetail?) {
        examDetailInfo?.let{
            val showFlag = it.showExamResultFlag
            // The pass score is shown only when a flag is present and equals none of the three
            // hiding constants; a null flag, for example, gives "--".
            val isShowPassScore = showFlag != null && showFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && showFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY && showFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY
            if (isShowPassScore) {
                requireView().findViewById<TextView>(R.id.tvExamPassScore)?.text = it.passScore?.toString() ?: "0"
            } else {
                requireView().findViewById<TextView>(R.id.tvExamPassScore)?.text = "--"
            }
        }
    }


    private fun setExamSummary(summary: String?) {
        if (EmptyHelper.isEmptyOrNull(summary)) {
            requireView().findViewById<LinearLayout>(R.id.lly_info_detail)?.visibility = View.GONE
            return
        }
        requireView().findViewById<LinearLayout>(R.id.lly_info_detail)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.exam_info_tvt_long)?.text = summary
    }

    /**
     * 设置考试通过状态
     */
    private fun setExamPassStatus(examDetail: ExamDetail) {
        // A null or non-numeric status string becomes 0 and is matched like any other code.
        val passStatus = examDetail.passStatus?.toIntOrNull() ?: 0

        // A not-joined status shows "--" in the not-done colour. Pass, fail and marking go through
        // the publish policy. Any other code shows the fail text in the not-done colour without
        // consulting the flag.
        when (passStatus) {
            ExamDetail.RESULT_STATUS_NOT_JOIN -> {
                setExamPassStatusStyle(R.color.exam_result_not_do, "--")
            }

            ExamDetail.RESULT_STATUS_SUCCESS -> {
                setExamPassStatusStyleWithPublish(R.color.exam_result_pass,
                    mContext.resources.getString(R.string.exam_status_pass),
                    examDetail.maxScore, examDetail)
            }

            ExamDetail.RESULT_STATUS_FAILED -> {
                setExamPassStatusStyleWithPublish(R.color.exam_result_faild,
                    mContext.resources.getString(R.string.exam_status_fail),
                    examDetail.maxScore, examDetail)
            }

            ExamDetail.RESULT_STATUS_MARKING -> {
                // While marking, no score exists yet, so "--" is passed as the score.
                setExamPassStatusStyleWithPublish(R.color.exam_result_checking,
                    mContext.resources.getString(R.string.exam_status_checking),"--", examDetail)
            }

            else -> {
                setExamPassStatusStyle(R.color.exam_result_not_do, mContext.resources.getString(R.string.exam_status_fail))
            }
        }
    }

    /**
     * 根据成绩发布策略处理考试状态展示
     * @param colorId 原始状态颜色（如pass/fail/checking）
     * @param failStatusString 考试状态描述文本
     * @param score 考试分数
     * @param examDetail 考试详情（包含发布策略）
     */
    private fun setExamPassStatusStyleWithPublish(colorId: Int, failStatusString: String,score: String?, examDetail: ExamDetail){
        // Score and status are masked independently. The score is hidden for null, HIDDEN or
        // STATUS_ONLY, and the status for null, HIDDEN or SCORE_ONLY. So STATUS_ONLY shows
        // pass/fail text with score "--", while SCORE_ONLY shows the score in the pass/fail colour
        // with the unpublished status text.
        val publishControl = examDetail.showExamResultFlag
        var showScoreStr = score;
        var failStatusStringInner = failStatusString;
        var colorFinal = colorId;
        if (publishControl == null || publishControl == ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN || publishControl == ExamConstant.RESULT_PUBLISH_STATUS_ONLY) {
            //不展示分数时，分数显示"--"
            showScoreStr = "--"
            // A masked score also loses the pass/fail colour.
            colorFinal = R.color.exam_result_not_do;
        }else{
            //展示成绩，展示内容按原有展示
            showScoreStr = score
        }
        // The score must be written before colorFinal is reassigned for the status below, since
        // the same variable carries both colours.
        setUserExamScore(colorFinal, showScoreStr)

        if (publishControl == null || publishControl == ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN || publishControl == ExamConstant.RESULT_PUBLISH_SCORE_ONLY) {
            failStatusStringInner = mContext.resources.getString(R.string.exam_status_unpublish)
            colorFinal = R.color.exam_result_unpublish;
        }else{
            failStatusStringInner = failStatusString
            colorFinal = colorId
        }
        setUserExamStatus(colorFinal, failStatusStringInner)

        return
    }

    /**
     * Status and score share one colour; callers that omit the score get "--".
     */
    private fun setExamPassStatusStyle(colorId: Int, failStatusString: String, score: String? = "--") {
        setUserExamStatus(colorId, failStatusString)
        setUserExamScore(colorId, score)
    }

    private fun setUserExamStatus(colorId: Int, failStatusString: String) {
        requireView().findViewById<TextView>(R.id.txExamResultStatus)?.text = failStatusString
        requireView().findViewById<TextView>(R.id.txExamResultStatus)
            ?.setTextColor(ContextCompat.getColor(mContext, colorId))
    }

    private fun setUserExamScore(colorId: Int, score: String?) {
        // A null or empty score is shown as "--".
        val displayScore = if (EmptyHelper.isEmptyOrNull(score)) "--" else score
        requireView().findViewById<TextView>(R.id.tvMyExamScore)?.text = displayScore
        requireView().findViewById<TextView>(R.id.tvMyExamScore)
            ?.setTextColor(ContextCompat.getColor(mContext, colorId))
    }
}
