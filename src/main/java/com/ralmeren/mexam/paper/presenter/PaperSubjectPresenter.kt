/*
 * Loads one subject and the paper status from a Bundle and shows the subject. When the paper
 * status allows it, it also shows the user's answer, comment, analysis and knowledge list.
 * initData sets the fields the other methods read. After it, the page reads the title HTML and
 * sequence label, writes the free-text answer, and builds submit strings from the subject's
 * answers with the calc methods.
 */
package com.ralmeren.mexam.paper.presenter

import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.base.BaseApplication
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.paper.contractor.IPaperSubjectFragmentView
import com.ralmeren.mexam.paper.utils.ExamHtmlUtils

class PaperSubjectPresenter : BaseRxPresenter<IPaperSubjectFragmentView>() {

    private var subjectPosition: Int = 0  //当前科目position
    var paperStatus: PaperStatus? = null
    var subject: PaperSubject? = null //当前科目

    override fun initData(bundle: Bundle?) {
        if (bundle == null) {
            mView.showDataEmpty()
        }
        bundle?.run {
            subjectPosition = getInt(ExamRouter.EXTRA_EXAM_SUBJECT_POSITION)
            // as? turns a missing or wrongly typed value into null rather than throwing.
            paperStatus = bundle.getSerializable(ExamRouter.EXTRA_EXAM_PAPER) as? PaperStatus
            subject = getSerializable(ExamRouter.EXTRA_EXAM_SUBJECT) as? PaperSubject
            if (subject == null) {
                mView.showDataEmpty()
            }
        }

        // Result fields are filled only after fillSubject has run.
        subject?.let {
            mView.fillSubject(it, subjectPosition)
            fillSubjectResult(it)
        }
    }

    private fun fillSubjectResult(subject: PaperSubject) {
        // A null paperStatus counts as not showing results, so the result area is hidden.
        if (paperStatus?.showPaperResult() == true) {
            mView.fillSubjectUserAnswer(subject)
            mView.fillSubjectiveCommment(subject.mindSubject(), subject.subjectiveComments)
            mView.fillSubjectAnalysis(subject.answerAnalysis, subject.subjectUserAnswerRight())
            mView.fillSubjectKnowledge(subject.subjectKnowList)
        } else {
            mView.hideResultSubject()
        }
    }

    fun regexSubjectTitle(): String {
        val context = BaseApplication.getApplication()
        // Width in dp: 1080 px at density 3.0 gives 360, and 360 - 20 - 28 = 312 is passed on.
        val screenWidth = context.resources.displayMetrics.widthPixels.toFloat() / context.resources.displayMetrics.density
        return ExamHtmlUtils.regexHtmlImageSize(subject?.subjectTitle, screenWidth - 20 - 28, 16, 0)
    }

    fun getSubjectSequenceTitle(): String {
        // Position 0 gives label 1.
        return "${subjectPosition + 1}."
    }

    // subject type 4 is a subjective question answered with free text
    fun calcSubjectSubmitResult(): String? {
        return if (subject?.subjectType == PaperSubject.TYPE_MIND) {
            subject?.subjectiveUserAnswer
        } else {
            // Joins selected optionIds with &: A and C give &A&C, and dropping the first char
            // leaves A&C. Nothing selected gives an empty string.
            var userAnswer = ""
            subject?.optionList?.forEach {
                if (it.userSelected()) {
                    userAnswer += "&" + it.optionId
                }
            }
            when (userAnswer.lastIndex) {
                -1 -> {
                    userAnswer
                }
                else -> {
                    userAnswer.substring(1, userAnswer.length)
                }
            }
        }
    }

    /**
     * Same joining, using examSubRecordOptionId.
     */
    fun calcSubjectV4SubjectResult(): String? {
        return if (subject?.subjectType == PaperSubject.TYPE_MIND) {
            subject?.subjectiveUserAnswer
        } else {
            var userAnswer = ""
            subject?.optionList?.forEach {
                if (it.userSelected()) {
                    userAnswer += "&" + it.examSubRecordOptionId
                }
            }
            when (userAnswer.lastIndex) {
                -1 -> {
                    userAnswer
                }
                else -> {
                    userAnswer.substring(1, userAnswer.length)
                }
            }
        }
    }

    fun setMindSubjectAnswer(userSubjective: String?) {
        subject?.subjectiveUserAnswer = userSubjective
    }
}
