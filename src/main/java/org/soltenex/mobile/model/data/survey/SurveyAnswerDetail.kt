package org.soltenex.mobile.model.data.survey

/**
 * Answers saved for one survey on one item. The answers list starts empty rather than null.
 */
class SurveyAnswerDetail {
    var uuid: String? = null
    // 关联 级别的键值
    var item_key: String? = null
    // 关联 道具 的键值 (level: 章节、lesson：小节、unit：课程)
    var item_type: String? = null
    // 公司自定义键值（比较项目特殊自定义）
    var aggregation_key: String? = null
    // 关联 问卷 的键值
    var survey: SurveyDetail? = null
    // 答案
    var answers: List<SurveyAnswer> = ArrayList()
}
