/*
 * Shows a bottom sheet that cannot be cancelled. It reports whether the user's answer to one paper
 * subject was right, shows that subject's analysis, and has one bottom button. A caller builds it
 * through newInstance, which puts the subject, a last-subject flag and the paper status into the
 * arguments. onViewCreated copies them into the fields before filling the views, so the fields
 * hold real values only after the view exists. The button forwards clicks to the host's
 * bottomClickListener.
 */
package com.ralmeren.mexam.paper.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.utils.fixStatusBarHasBlackBackground
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.paper.utils.ExamHtmlUtils
import kotlinx.android.synthetic.main.layout_dialog_subject_result.*

class SubjectResultDialogFragment : BottomSheetDialogFragment() {

    private var subject: PaperSubject? = null

    private var paperStatus: PaperStatus? = null

    private var isLastSubject = false

    // The host sets this before showing the sheet. While it is null, tapping the button does
    // nothing. The clicked view carries the isLastSubject flag under the R.id.tag_first tag.
    var bottomClickListener: View.OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_dialog_subject_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The subject argument must be present, because a missing value fails the non-null
            // cast. Paper status uses a nullable cast, so leaving it out is allowed.
            subject = it.getSerializable(ExamRouter.EXTRA_EXAM_SUBJECT) as PaperSubject
            paperStatus = it.getSerializable(ExamRouter.EXTRA_EXAM_PAPER_STATUS) as PaperStatus?
            isLastSubject = it.getBoolean(EXTRA_IS_LAST_SUBJECT)
        }
        fixStatusBarHasBlackBackground()
        setListener()
        setDialogSetting()
        setSubjectView()

    }

    private fun setListener() {
        tvw_next_subject.setOnClickListener {
            bottomClickListener?.onClick(it)
        }
    }

    // Both the dialog and the fragment's own cancelable flag are set to false. As a result,
    // neither back press nor a touch outside the sheet closes it.
    private fun setDialogSetting() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        isCancelable = false

    }

    // The button is labelled even when the context or subject is missing. The result and analysis
    // views are filled only when both are present.
    private fun setSubjectView() {
        setBottomView()
        val ctx = context
        val examSubject = subject

        if (ctx != null && examSubject != null) {
            setSubjectAnswerView(ctx, examSubject)
            setSubjectAnalysis(ctx, examSubject)
        }
    }

    private fun setBottomView() {
        // The tag lets the shared click listener tell "commit paper" from "next subject". For
        // example, a last subject gives the tag true and the commit label.
        tvw_next_subject.setTag(R.id.tag_first, isLastSubject)
        if (isLastSubject) {
            tvw_next_subject.text = resources.getString(R.string.exam_paper_commit)
        } else {
            tvw_next_subject.text = resources.getString(R.string.exam_subject_next)
        }
    }

    private fun setSubjectAnswerView(ctx: Context, examSubject: PaperSubject) {
        // One check sets the result's colour, text and start-side icon together, so the three
        // always agree.
        if (examSubject.subjectUserAnswerRight()) {
            tvw_subject_answer_result.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.exam_subject_result_dialog_right
                )
            )
            tvw_subject_answer_result.text =
                resources.getString(R.string.exam_subject_right_in_dialog)
            tvw_subject_answer_result.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, R.drawable.ic_exam_result_right), null, null, null
            )

        } else {
            tvw_subject_answer_result.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.exam_subject_result_dialog_wrong
                )
            )
            tvw_subject_answer_result.text =
                resources.getString(R.string.exam_subject_wrong_in_dialog)
            tvw_subject_answer_result.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, R.drawable.ic_exam_result_wrong), null, null, null
            )

        }
    }

    private fun setSubjectAnalysis(ctx: Context, examSubject: PaperSubject) {

        // A showAnalysis value of "0" hides the analysis text
        val analysisHidden =
            paperStatus?.showAnalysis == ExamDetail.ANALYSIS_HIDE.toString()

        // Without this movement method, links in the formatted HTML would not respond to taps.
        tvw_subject_analysis.movementMethod = LinkMovementMethod.getInstance()
        // A hidden analysis shows the placeholder string. A null answerAnalysis also falls back to
        // that placeholder, while any other text is formatted as given.
        ExamHtmlUtils.formatAnalysisHtml(
            ctx, tvw_subject_analysis, if (analysisHidden) {
                ctx.getString(R.string.exam_analysis_empty)
            } else {
                examSubject.answerAnalysis ?: ctx.getString(R.string.exam_analysis_empty)
            }
        )
    }


    companion object {
        private const val EXTRA_IS_LAST_SUBJECT = "is_last_subject"

        /**
         * The paper status may be null. In that case analysisHidden evaluates to false and the
         * subject's analysis is shown.
         */
        fun newInstance(
            subject: PaperSubject, isLastSubject: Boolean, paperStatus: PaperStatus?
        ): SubjectResultDialogFragment {
            return SubjectResultDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ExamRouter.EXTRA_EXAM_SUBJECT, subject)
                    putBoolean(EXTRA_IS_LAST_SUBJECT, isLastSubject)
                    putSerializable(ExamRouter.EXTRA_EXAM_PAPER_STATUS, paperStatus)
                }
            }
        }
    }
}
