/*
 * Result submission body: the caller gives examination id, result id and language, and the
 * remaining fields are fixed and sit outside data-class equality.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.TimeZone

/**
 * @description 提交试卷大包
 */
data class ExamPaperResultBody constructor(

    @SerializedName("examinationId")
    var examinationId: String,

    @SerializedName("examResultId")
    var examResultId: String,

    var language: String

): Serializable {

    @SerializedName("sessionId")
    val sessionId = 0

    @SerializedName("timeZone")
    val timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)

    /**
     * Declared as Number but always holds the integer 1.
     */
    @SerializedName("isResult")
    val isResult: Number = 1

    @SerializedName("clientType")
    val clientType = 3
}
