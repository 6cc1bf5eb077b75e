/*
 * Builds the per-subject answer body for the server, with a Gson name on each field. Both public
 * factories in the companion pass everything to one private builder and differ only in the commit
 * marker. That builder copies the id, answer and answer status from a SubjectStatus and the type,
 * score and sub-record id from a PaperSubject, turning integers into strings.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SubjectRequestParam : Serializable {
    /*
    * 客户端类型(3-安卓)
    * */
    @SerializedName("clientType")
    val clientType = 3

    /*
    * 标记是否是全部提交
    * */
    @SerializedName("commitExamination")
    private var commitExamination: String? = null
    /**
     * Explicit accessors for the private field; the companion builder stores COMMIT_SINGLE or
     * COMMIT_ALL here.
     */
    fun getCommitExamination(): String? {
        return commitExamination
    }

    fun setCommitExamination(commitExamination: String?) {
        this.commitExamination = commitExamination
    }

    /*
    * 提交结果
    * */
    @SerializedName("answer")
    var answer: String? = null

    @SerializedName("sessionId")
    var sessionId: Int = 0
        /**
         * Nothing in this class assigns it, so it stays 0 unless deserialization sets it.
         */
        private set
    /*
    * 科目id
    * */
    @SerializedName("subjectId")
    var subjectId: String? = null

    /*
    *  科目类型
    * */
    @SerializedName("subjectType")
    var subjectType: String? = null

    /*
    * 科目分数
    * */
    @SerializedName("subjectScore")
    var subjectScore: String? = null

    /*
    * 答题状态
    * */
    @SerializedName("answerStatus")
    var answerStatus: String? = null

    /*
    * 试卷结果id
    * */
    @SerializedName("examResultId")
    var examResultId: String? = null

    /*
    * 子试卷记录id
    * */
    @SerializedName("examSubRecordId")
    var examSubRecordId: String? = null

    companion object {
        const val COMMIT_SINGLE = "0"
        const val COMMIT_ALL = "1"

        /*
        * 用于单个提交的答案
        * */
        fun buildCommitSigleSubjectAnswer(
            paperSubject: PaperSubject, subjectStatus: SubjectStatus, examResultId: String
        ): SubjectRequestParam {
            return buildCommitSubjectAnswer(
                paperSubject, subjectStatus, examResultId, COMMIT_SINGLE
            )
        }

        /*
        * 用于全部提交的答案
        * */
        fun buildCommitAllSubjectAnswer(
            paperSubject: PaperSubject, subjectStatus: SubjectStatus, examResultId: String
        ): SubjectRequestParam {
            return buildCommitSubjectAnswer(
                paperSubject, subjectStatus, examResultId, COMMIT_ALL
            )
        }

        /*
        * 构建具体的提交答案
        * */
        private fun buildCommitSubjectAnswer(
            paperSubject: PaperSubject,
            subjectStatus: SubjectStatus,
            examResultId: String,
            commitType: String
        ): SubjectRequestParam {
            // For example, a subjectAnswerStatus of 1 with a null submitResult gives answerStatus
            // "1" and a null answer; submitV4Result is never copied.
            val param = SubjectRequestParam()
            param.examResultId = examResultId
            param.subjectId = subjectStatus.subjectId
            param.answer = subjectStatus.submitResult
            param.setCommitExamination(commitType)
            param.answerStatus = subjectStatus.subjectAnswerStatus.toString()
            param.subjectType = paperSubject.subjectType.toString()
            param.subjectScore = paperSubject.subjectScore
            param.examSubRecordId = paperSubject.examSubRecordId
            return param
        }
    }
}
