/*
 * Paged records query for one examination, with page number and size from the caller and isOLTExam
 * defaulting to 0.
 */
package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ExamRecordsBody constructor(

    @SerializedName("examinationId")
    var examinationId: String,

    @SerializedName("currentPage")
    var currentPage: Int,

    @SerializedName("pageSize")
    var pageSize: Int
): Serializable {

    @SerializedName("isOLTExam")
    var isOLTExam: Int = 0
}
