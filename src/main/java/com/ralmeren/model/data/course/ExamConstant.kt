/*
 * Integer codes for result-publishing modes, grouped in the 200s, 300s and 900s; the object only
 * declares them and holds no logic.
 */
package com.ralmeren.model.data.course

object ExamConstant {
    const val RESULT_PUBLISH_ANSWERED_ALL = 201
    const val RESULT_PUBLISH_ANSWERED_ERROR = 202
    const val RESULT_PUBLISH_ANSWERED_RIGHT = 203
    const val RESULT_PUBLISH_ANSWER_ALL = 301
    const val RESULT_PUBLISH_ANSWER_ERROR = 302
    const val RESULT_PUBLISH_ANSWER_RIGHT = 303
    const val RESULT_PUBLISH_STATUS_AND_SCORE = 901
    const val RESULT_PUBLISH_SCORE_ONLY = 902
    const val RESULT_PUBLISH_STATUS_ONLY = 903
    const val RESULT_PUBLISH_STATUS_HIDDEN = 904
}
