/*
 * Request body pairing an examination id and language with the device's short daylight-time zone
 * name, keyed by Gson annotations.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.TimeZone

data class ExamDetailBody constructor(

    @SerializedName("examinationId")
    var examinationId: String,

    var language: String
): Serializable {

    @SerializedName("timeZone")
    val timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
}
