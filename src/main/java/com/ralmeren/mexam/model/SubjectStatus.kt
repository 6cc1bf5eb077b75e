/*
 * Serializable per-subject state with answer and result statuses and the submitted results; the
 * mark methods change only the answer status.
 */
package com.ralmeren.mexam.model

import java.io.Serializable

data class SubjectStatus(
    /*
    * 科目id
    * */
    var subjectId: String,
    /*
    * 是否是当前科目
    * */
    var currentSubject: Boolean,
    /*
    * 当前科目答题状态
    * */
    var subjectAnswerStatus: Int,
    /*
    * 当前科目结果状态
    * */
    var subjectResultStatus: Int
) : Serializable {
    /**
     * SubjectRequestParam's builder sends this as the answer.
     */
    var submitResult: String? = null
    var submitV4Result: String? = null

    /*
    * 标记答题为未答
    * */
    fun markAnswerStatusNot() {
        this.subjectAnswerStatus = ANSWER_STATUS_NOT
    }

    /*
    * 标记答题为答题中
    * */
    fun markAnswerStatusWait() {
        this.subjectAnswerStatus = ANSWER_STATUS_WAIT
    }

    /*
    * 标记答题为已答
    * */
    fun markAnswerStatusDone() {
        this.subjectAnswerStatus = ANSWER_STATUS_DONE
    }

    /**
     * The numbers are not in progress order (wait 2, done 1; wrong 1, right 2), so test them for
     * equality, not order.
     */
    companion object {
        const val ANSWER_STATUS_DONE = 1
        const val ANSWER_STATUS_NOT = 0
        const val ANSWER_STATUS_WAIT = 2
        const val RESULT_STATUS_NOT = 0
        const val RESULT_STATUS_RIGHT = 2
        const val RESULT_STATUS_WRONG = 1
    }
}
