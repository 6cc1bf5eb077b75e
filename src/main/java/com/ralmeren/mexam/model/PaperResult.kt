/*
 * Holds an exam result as a Serializable model that Gson fills from JSON keys. Its constants cover
 * the pass status values and which answers to view. Any key missing from the JSON leaves its field
 * at the null or zero default.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PaperResult : Serializable {

    var score: String? = null
    @SerializedName("useTime")
    var useTime: String? = null
    @SerializedName("answerRight")
    var answerRight: String? = null
    /**
     * Gson keys are case-sensitive, so this maps a different key from answerRight and is read as a
     * number rather than a string.
     */
    @SerializedName("AnswerRight")
    var AnswerRight: Int = 0
    @SerializedName("answerError")
    var answerError: String? = null
    @SerializedName("answerWrongNum")
    var answerWrongNum: Int = 0
    @SerializedName("accuracyRate")
    var accuracyRate: String? = null
    @SerializedName("subjectiveCount")
    var subjectiveCount: String? = null

    @SerializedName("examKnowList")
    var examKnowList: MutableList<PaperSubjectKownledge>? = null

    /**
     *  是否通过
     *  0 不通过
     *  1 通过
     *  2 待考核
     */
    var pass: String? = null

    @SerializedName("showWrongAnswer")
    var showWrongAnswer: Int = 0

    @SerializedName("showExamResultFlag")
    var showExamResultFlag: Int = 0

    companion object {
        //通过
        const val STATUS_PASS = "1"

        //不通过
        const val STATUS_FAILED = "0"

        //待考核
        const val STATUS_CHECKING = "2"

        const val SEE_ALL = 1
        const val SEE_WRONG = 2
        const val SEEL_RIGHT = 3

    }

}
