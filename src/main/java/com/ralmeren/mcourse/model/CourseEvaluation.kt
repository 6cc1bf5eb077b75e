/*
 * Holds a course's evaluation summary parsed by Gson, with two fields mapped to explicit JSON
 * keys.
 */
package com.ralmeren.mcourse.model

import com.google.gson.annotations.SerializedName
import com.huawei.common.utils.other.NumberHelper

/**
 * The raw score stays a private string and is exposed only through getAverageScore.
 */
data class CourseEvaluation(private val averageScore: String?,
                            val evaluationNumber: Int,
                            @SerializedName("evaluation_num_pages") val evaluationPage: Int,
                            @SerializedName("evaluation_data_list") val evaluationItems: List<EvaluationItem>?) {
    // A missing or zero score is shown as the full 5 points
    fun getAverageScore(): Float =
        NumberHelper.parseFloat(this.averageScore).let { if (it == 0f) 5f else it }
}
