package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A course listed as study material of an exam (ExamDetail.courseList).
 */
class ExamMaterials : Serializable {

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("courseName")
    var courseName: String? = null

    @SerializedName("department")
    var department: String? = null

    @SerializedName("printCount")
    var printCount: String? = null

    @SerializedName("avgGrade")
    var avgGrade: String? = null
}
