/*
 * Holds one H5-rendered subject read from a Bundle, pushes it to the view, and lets the page write
 * answers back into it. initData must run first because it sets subject, position and paperStatus.
 * The other methods act on that subject and do nothing, or return empty, when it is null. The two
 * calc methods turn the current answer into submit strings.
 */
package com.ralmeren.mexam.paper.presenter

import android.os.Bundle
import android.text.TextUtils

import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PaperSubjectOption
import com.ralmeren.mexam.paper.contractor.IPaperH5SubjectFragmentView

class PaperH5SubjectPresenter : BaseRxPresenter<IPaperH5SubjectFragmentView>() {

    var subjectPosition: Int = 0  //当前科目position
    var paperStatus: PaperStatus? = null
    var subject: PaperSubject? = null //当前科目

    override fun initData(bundle: Bundle?) {
        // A null bundle shows empty but leaves earlier field values as they are, so a subject set
        // before is still filled below.
        if (bundle == null) {
            mView.showDataEmpty()
        }
        bundle?.run {
            // A missing position key reads as 0.
            subjectPosition = getInt(ExamRouter.EXTRA_EXAM_SUBJECT_POSITION)
            paperStatus = bundle.getSerializable(ExamRouter.EXTRA_EXAM_PAPER) as PaperStatus?
            subject = getSerializable(ExamRouter.EXTRA_EXAM_SUBJECT) as PaperSubject?
            if (subject == null) {
                mView.showDataEmpty()
            }
        }

        subject?.let {
            mView.fillSubject(it, subjectPosition)
        }
    }

    fun reLoadSubject() {
        subject?.let { s ->
            mView.fillSubject(s, subjectPosition)
        }
    }

    fun setMindSubjectAnswer(userSubjective: String?) {
        subject?.subjectiveUserAnswer = userSubjective
    }

    /**
     * Copies userAnswer onto each of the subject's options whose optionId equals an answered
     * option's id. Unmatched options keep their value, and a null list on either side makes this a
     * no-op.
     */
    fun setChoiceAnswer(options: List<PaperSubjectOption>?) {
        subject?.optionList?.let { subjectOptions ->
            for (option in subjectOptions) {
                options?.let { answeredOptions ->
                    for (answered in answeredOptions) {
                        if (TextUtils.equals(option.optionId, answered.optionId)) {
                            option.userAnswer = answered.userAnswer
                        }
                    }
                }
            }
        }
    }

    // subject type 4 is a subjective question answered with free text
    fun calcSubjectSubmitResult(): String? {
        return if (subject?.subjectType == PaperSubject.TYPE_MIND) {
            subject?.subjectiveUserAnswer
        } else {
            // Each selected id is prefixed with &, then the first char is dropped: ids A and C
            // give &A&C, then A&C. With none selected, or no subject, the result is the empty
            // string.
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
     * Same joining as calcSubjectSubmitResult, but using each selected option's
     * examSubRecordOptionId.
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
}
