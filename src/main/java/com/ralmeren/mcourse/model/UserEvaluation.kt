package com.ralmeren.mcourse.model

/**
 *
 * @apiNote: 课程评价
 */
class UserEvaluation {
    /**课程ID*/
    var courseId: String? = null
    /**用户评分*/
    var evaluationScore: String? = null
    /**用户评论*/
    var evaluationMassage: String? = null
}
