/*
 * Holds one exam attempt as read by Gson from the JSON keys named in the annotations; scoring has
 * no annotation, so its own name is the key. The two getters at the end work out from
 * showExamResultFlag whether the pass status and the score may be shown.
 */
package com.ralmeren.mexam.model.records

import com.google.gson.annotations.SerializedName
import com.ralmeren.model.data.course.ExamConstant
import java.io.Serializable

/**
 * Equality, copy and toString cover only the constructor properties, so two records that differ
 * only in body fields such as answerError compare equal.
 */
data class ExamRecord(
    @SerializedName("examActualStartTime")
    var examActualStartTime: String? = null,
    @SerializedName("examActualEndTime")
    var examActualEndTime: String? = null,
    @SerializedName("examinationId")
    var examinationId: Int? = null,
    @SerializedName("examinationName")
    var examinationName: String? = null,
    @SerializedName("examinationCode")
    var examinationCode: String? = null,
    @SerializedName("paperScore")
    var paperScore: String? = null,
    @SerializedName("passScore")
    var passScore: String? = null,
    @SerializedName("score")
    var score: String? = null,
    @SerializedName("examResultId")
    var examResultId: String? = null,
    var scoring: Int? = null
) : Serializable {
    @SerializedName("answerError")
    var answerError: String? = null
    @SerializedName("answerRight")
    var answerRight: String? = null
    @SerializedName("useTime")
    var useTime: String? = null
    @SerializedName("examResultType")
    var examResultType: Int? = null
    @SerializedName("showWrongAnswer")
    var showWrongAnswer: Int = 0
    @SerializedName("showExamResultFlag")
    var showExamResultFlag: Int? = null
    @SerializedName("subjectiveCount")
    var subjectiveCount: String? = null

    /**
     * Null gives false; any flag other than HIDDEN or SCORE_ONLY gives true.
     */
    val publishStatusOfPass get() = if (showExamResultFlag == null) false else showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && showExamResultFlag != ExamConstant.RESULT_PUBLISH_SCORE_ONLY
    /**
     * Mirrors the getter above: a flag of RESULT_PUBLISH_SCORE_ONLY gives true here but false
     * there.
     */
    val publishScoreOfResult get() = if (showExamResultFlag == null) false else showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_HIDDEN && showExamResultFlag != ExamConstant.RESULT_PUBLISH_STATUS_ONLY
}
