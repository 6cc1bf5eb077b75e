/*
 * Carries one answer: its entered or chosen values, question uuid and comment.
 */
package org.soltenex.mobile.model.data.survey

class SurveyAnswer {
    // 具体的勾选值已经输入的内容
    var content: MutableList<String>? = null
    // 问题的 uuid
    var question_uuid: String? = null
    // 问题注释
    var comment: String? = null
}
