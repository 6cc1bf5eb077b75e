/*
 * Enroll-course event that, like the course-detail event, sends its Event wrapper as JSON with
 * HTML escaping disabled.
 */
package com.huawei.common.business.analytic.click

import com.google.gson.GsonBuilder
import com.huawei.common.business.analytic.EdxAnalyticsService

/**
 * 视觉课程加入学习埋点
 */
class EnrollEvent(
    val course_id: String,//课程id
    val current_url: String,//当前页面名称
    val visit_source: String,//来源页面（没有则为空）
) : EventType, Track {
    override fun eventType(): String {
        return "enroll_course"
    }

    /**
     * The escaping is disabled so that current_url and visit_source are logged with characters
     * such as = and & kept literal.
     */
    override fun track() {
        EdxAnalyticsService.log(
            GsonBuilder()
                .disableHtmlEscaping()
                .create()
                .toJson(Event(this))
        )
    }
}
