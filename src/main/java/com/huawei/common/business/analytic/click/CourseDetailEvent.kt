/*
 * Course-detail visit event. On track(), it wraps itself in Event and serializes that with HTML
 * escaping turned off, so characters such as = and & in the page values stay literal.
 */
package com.huawei.common.business.analytic.click

import com.google.gson.GsonBuilder
import com.huawei.common.business.analytic.EdxAnalyticsService

/**
 *视觉课程详情埋点
 */
class CourseDetailEvent(
    val course_id: String,//课程id
    val course_name: String,//课程名称
    val current_url: String,//当前页面名称
    val visit_source: String,//来源页面（没有则为空）
) : EventType, Track {
    /**
     * Event passes this string to the EdxBaseEvent constructor.
     */
    override fun eventType(): String {
        return "visit_courses_detail"
    }


    /**
     * A new Gson is built on each call, because the default toJsonString path does not disable
     * escaping.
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
