/*
 * Groups one exam paper's identity, remaining time, allowed attempts and its list of questions.
 * Gson fills each field from its serialized name.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaperSubjects : Serializable {
    @SerializedName("examId")
    var examId: String? = null

    @SerializedName("examResultId")
    var examResultId: String? = null

    @SerializedName("examRemainderTime")
    var examRemainderTime: String? = null

    @SerializedName("allowRepeatTimes")
    var allowRepeatTimes: String? = null

    @SerializedName("paperContent")
    var paperContent: String? = null

    @SerializedName("paperId")
    var paperId: String? = null

    @SerializedName("paperTitle")
    var paperTitle: String? = null

    /**
     * Stays null when the payload omits it, so callers must check before iterating.
     */
    @SerializedName("subjectList")
    var subjectList: List<PaperSubject>? = null

    @SerializedName("testResultId")
    var testResultId: String? = null

    companion object {
        /**
         * Lives in the companion, so it is read as PaperSubjects.STATUS_CAN_CONTINUE without an
         * instance.
         */
        const val STATUS_CAN_CONTINUE = 5

    }
}
