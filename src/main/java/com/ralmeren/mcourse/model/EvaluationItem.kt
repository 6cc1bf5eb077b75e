/*
 * One user's evaluation of a course, an element of CourseEvaluation.evaluationItems, carrying its
 * score, text, any appended text and the staff responses beneath it.
 */
package com.ralmeren.mcourse.model

import com.google.gson.annotations.SerializedName

data class EvaluationItem(val username: String?,
                          val userImage: String?,
                          val evaluationScore: Float,
                          val evaluationMassage: String?,
                          val evaluationId: Int,
                          val evaluationDate: String?,
                          @SerializedName("response_json") val evaluationResponses: List<EvaluationResponse>?,
                          val nickName: String?,
                          val appendEvaluationContent: String?,
                          val isReply: Boolean,
                          val evaluationUuid: String?)
