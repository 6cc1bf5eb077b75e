/*
 * A staff response to an evaluation, with its own nested list of EvaluateChild replies forming a
 * second level of the thread.
 */
package com.ralmeren.mcourse.model

data class EvaluationResponse(val staffUserImage: String?,
                              val staffResponseId: Int,
                              val staffResponseData: String?,
                              val responseMessage: String?,
                              val responseUsername: String?,
                              val responseUserUuid: String?,
                              val childrens: List<EvaluateChild>?)
