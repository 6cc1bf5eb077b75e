/*
 * Request body whose caller sets examination id and language, while session id, time zone and
 * client type are fixed values.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.TimeZone

/**
 * @description 获取试卷信息
 */
data class ExamPaperBody constructor(

    @SerializedName("examinationId")
    var examinationId: String,

    var language: String

): Serializable {

    @SerializedName("sessionId")
    val sessionId = 0

    /**
     * Read once per instance as the default zone's short daylight-time name.
     */
    @SerializedName("timeZone")
    val timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)

    @SerializedName("clientType")
    val clientType = 3
}
