/*
 * Shows the outcome of a submitted exam paper: a pass, fail or marking badge, the score, the time
 * used and the right, wrong and subjective counts, with what appears gated by the status's
 * showExamResultFlag. onCreate wires the click handlers, then initData reads the result, the
 * status and the request parameters from the intent extras and fills the header and the retake
 * button. The handlers read the same three fields, so they work on real data only after initData
 * has run. Opening the answer review builds a new PaperStatus, starts the exam screen through
 * ExamRouter and closes this screen.
 */
package com.ralmeren.mexam.paper

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperResult
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PapersRequestParam
import com.ralmeren.mexam.paper.utils.ScoreFormat
import com.ralmeren.model.data.course.ExamConstant
import com.ralmeren.utils.time.TimeFormat
import kotlinx.android.synthetic.main.activity_paper_result.*

class PaperResultActivity : BaseAppActivity() {
    // Read from the intent in initData. While it is null, the click handlers skip the count checks
    // or treat the counts as 0.
    private var paperResult : PaperResult? = null
    // Its showExamResultFlag decides what is published, and its repeat counts drive the retake
    // button. Parts of it are copied into the status that openPaperResultPager passes on.
    var paperStatus : PaperStatus? = null
    // Passed on unchanged to the exam detail and exam start screens.
    private var paperRequestParam: PapersRequestParam? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paper_result)
        // Listeners go first: setting a click listener makes a view clickable again, which would
        // undo the retake button's used-up state that initData sets.
        initListener()
        initData()

    }

    private fun setTitleView() {
        titleView?.run {
            // The title bar's back arrow closes the screen, just like tv_finish.
            leftImageButton?.setOnClickListener { this@PaperResultActivity.finish() }
        }

    }

    private fun initListener() {
        tv_finish?.setOnClickListener { finish() }
        // Opens the exam detail for examinationId; a null paperRequestParam passes a null id.
        tvw_previous?.setOnClickListener { ExamRouter.showExamDetail(this, paperRequestParam?.examinationId) }
        exam_all_result_tv?.setOnClickListener {
            // When the flag is RESULT_PUBLISH_ANSWERED_ERROR and answerError is null or at most 0,
            // a toast is shown in place of the review.
            if (paperResult != null && paperResult!!.showExamResultFlag == ExamConstant.RESULT_PUBLISH_ANSWERED_ERROR) {
                var failNum = paperResult!!.answerError?.toInt() ?: 0
                if (failNum <= 0) {
                    ToastUtils.toastLong(this, resources.getString(R.string.str_nowrong_new))
                    return@setOnClickListener
                }
            }

            // The same guard applies to RESULT_PUBLISH_ANSWERED_RIGHT, checked against
            // answerRight. With any other flag, or a null result, the full review opens with no
            // count check.
            if (paperResult!= null && paperResult!!.showExamResultFlag == ExamConstant.RESULT_PUBLISH_ANSWERED_RIGHT) {
                var right_num = paperResult!!.answerRight?.toInt() ?: 0
                if (right_num <= 0) {
                    ToastUtils.toastLong(this, resources.getString(R.string.str_nowright))
                    return@setOnClickListener
                }
            }
            openPaperResultPager(false)

        }
        // Wrong-only review: a null result or a null answerError counts as 0 and only shows a
        // toast.
        exam_only_fail_tv?.setOnClickListener {
            var failNum = paperResult?.answerError?.toInt() ?: 0
            if (failNum <= 0) {
                ToastUtils.toastLong(this, resources.getString(R.string.str_nowrong_new))
            } else {
                openPaperResultPager(true)
            }
        }
    }

    private fun initData() {
        // With no intent, nothing is read and the views keep their layout defaults.
        val intent = intent ?: return
        paperResult = intent.getSerializableExtra(ExamRouter.EXTRA_EXAM_RESULT) as PaperResult
        paperStatus = intent.getSerializableExtra(ExamRouter.EXTRA_EXAM_PAPER_STATUS) as PaperStatus
        paperRequestParam = intent.getSerializableExtra(ExamRouter.EXTRA_EXAM_PAPER_PARAMS) as PapersRequestParam

        // These run after the three fields are set, because the header and the retake button read
        // them.
        setTitleView()
        setHeaderViewData()
        setDoPaperAgain()
    }

    private fun setHeaderViewData() {
        setPaperStatus(paperResult?.pass, publishStatusOfPass())

        setPaperScore(paperResult?.pass, publishScoreOfResult(), paperResult?.score)

        setPaperResultDetail()

        setSeeResultButton()
    }

    // Checked in priority order. A pass of "2" always shows the marking badge, whether or not
    // results are published. Otherwise, when published, "1" shows pass and any other value, null
    // included, shows fail. When unpublished or null, the unpublished badge is shown.
    private fun setPaperStatus(pass: String?, publishPassOrNot: Boolean?) {
        when {
            pass == "2" -> {
                img_result_status?.setImageResource(R.drawable.ic_photo_marking)
                exam_over_tvt?.text = resources.getString(R.string.exam_over_yuejuaning)
            }
            publishPassOrNot == true -> {
                when (pass) {
                    "1" -> {
                        img_result_status?.setImageResource(R.drawable.ic_photo_pass)
                        exam_over_tvt?.text = resources.getString(R.string.exam_over_yes)
                    }
                    else ->{
                        img_result_status?.setImageResource(R.drawable.ic_photo_fail)
                        exam_over_tvt?.text = resources.getString(R.string.exam_over_no)
                    }
                }
            }
            else -> {
                img_result_status?.setImageResource(R.drawable.ic_photo_unpublish)
                exam_over_tvt?.text = resources.getString(R.string.exam_over)
            }
        }

    }

    // The score and its unit label always share one visibility. Both are hidden while pass is "2"
    // or the score is unpublished, and the score text is set only when they are shown.
    private fun setPaperScore(pass: String?, publishScore: Boolean?, score: String?) {
        when {
            pass == "2" -> {
                exam_over_score.visibility = View.GONE
                tv_examover_fen.visibility = View.GONE
            }
            publishScore == true -> {
                exam_over_score.visibility = View.VISIBLE
                tv_examover_fen.visibility = View.VISIBLE
                exam_over_score.text = ScoreFormat.formatString(score)
            }
            else -> {
                exam_over_score.visibility = View.GONE
                tv_examover_fen.visibility = View.GONE
            }
        }
    }

    private fun setPaperResultDetail() {
        // The time used is shown even when the detail rows are hidden.
        exam_over_time?.text = TimeFormat.formatUseTime(paperResult?.useTime, this)
        // A null paperStatus counts as not hidden, so the counts are shown.
        if (paperStatus != null && paperStatus!!.hidePaperResultDetail()) {
            lly_subjective_count.visibility = View.GONE
            lly_right_count.visibility = View.GONE
            lly_wrong_count.visibility = View.GONE
            line_horizontal.visibility = View.GONE
            line_vertical.visibility = View.GONE
            lly_look_at_result.visibility = View.GONE
        } else {
            lly_subjective_count.visibility = View.VISIBLE
            lly_right_count.visibility = View.VISIBLE
            lly_wrong_count.visibility = View.VISIBLE
            line_horizontal.visibility = View.VISIBLE
            line_vertical.visibility = View.VISIBLE
            lly_look_at_result.visibility = View.VISIBLE
            // Missing counts are displayed as "0".
            exam_over_false?.text = paperResult?.answerError ?: "0"
            exam_over_true?.text = paperResult?.answerRight ?: "0"
            exam_subjective_count?.text = paperResult?.subjectiveCount ?: "0"
        }
    }

    private fun setSeeResultButton() {
        // When details are hidden, exam_only_fail_tv keeps its layout visibility;
        // setPaperResultDetail has already hidden lly_look_at_result.
        if (paperStatus != null && paperStatus!!.hidePaperResultDetail()) {
        } else if (paperStatus != null && paperStatus!!.showSeeErrorSubject()) {
            exam_only_fail_tv.visibility = View.VISIBLE
        } else {
            exam_only_fail_tv.visibility = View.GONE
        }
    }

    private fun setDoPaperAgain() {
        // When either count is missing, the button keeps its layout look and stays clickable from
        // initListener.
        if (paperStatus?.allRepeatTimes == null || paperStatus?.repeatTimes == null) {
            return
        }
        // An allRepeatTimes of 0 also leaves the button untouched.
        if (paperStatus?.allRepeatTimes == 0) {
            return
        }
        // Example: with allRepeatTimes 3, a repeatTimes of 3 greys the button and makes it
        // unclickable, while 2 keeps it white and clickable.
        if (paperStatus?.repeatTimes!! >= paperStatus?.allRepeatTimes!!) {
            tvw_previous?.isClickable = false
            tvw_previous?.setBackgroundColor(ContextCompat.getColor(this, R.color.edx_divider))
        } else {
            tvw_previous?.isClickable = true
            tvw_previous?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }

    }

    private fun openPaperResultPager(showWrongSubjectOnly: Boolean) {
        // A new status in see-result mode, with "2" as its second argument. It keeps showAnalysis,
        // the repeat counts and the result flag from the current status, each null if that status
        // is null.
        val paperStatus = PaperStatus(PaperStatus.FROM_SEE_RESULT_OF_EXAM,
                "2", paperStatus?.showAnalysis, paperStatus?.allRepeatTimes, paperStatus?.repeatTimes, paperStatus?.showExamResultFlag)
        paperStatus.showWrongSubjectOnly = showWrongSubjectOnly
        ExamRouter.showExamStart(this, paperStatus, paperRequestParam)
        // Once finished, going back from the exam screen does not return to this result screen.
        finish()
    }


    //结果标记为904或902时不显示通过状态
    private fun publishStatusOfPass(): Boolean {
        // True unless the flag is RESULT_PUBLISH_STATUS_HIDDEN or RESULT_PUBLISH_SCORE_ONLY; a
        // null status or flag gives false.
        paperStatus?.showExamResultFlag?.let {
            return paperStatus?.showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && paperStatus?.showExamResultFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY
        }
        return false
    }

    //如果成绩已公布，则显示分数，否则不显示
    private fun publishScoreOfResult(): Boolean {
        // True unless the flag is RESULT_PUBLISH_STATUS_HIDDEN or RESULT_PUBLISH_STATUS_ONLY; a
        // null status or flag gives false, which hides the score.
        paperStatus?.showExamResultFlag?.let {
            return paperStatus?.showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && paperStatus?.showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY
        }
        return false
    }
}
