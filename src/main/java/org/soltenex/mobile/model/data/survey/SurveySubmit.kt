package org.soltenex.mobile.model.data.survey

/**
 * Answers submitted for the survey named by survey_uuid on one item.
 */
class SurveySubmit {
    var survey_uuid: String? = null
    // 关联 级别的键值
    var item_key: String? = null
    // 关联 道具 的键值 (level: 章节、lesson：小节、unit：课程),默认为 schedule(日程)
    var item_type: String = "schedule"
    // 公司自定义键值（比较项目特殊自定义）
    var aggregation_key: String? = null
    // 答案
    var answers: List<SurveyAnswer> = ArrayList()
}
