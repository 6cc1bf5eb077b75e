/*
 * Trial-click event recording the module, the element, the course, the target page, the source
 * page and the position in the module. On track(), it sends its Event wrapper as JSON with HTML
 * escaping disabled.
 */
package com.huawei.common.business.analytic.click

import com.google.gson.GsonBuilder
import com.huawei.common.business.analytic.EdxAnalyticsService

class TrailEvent(
    val block: String,//模块名称
    val element_name: String,//课程名称
    val course_id: String,//课程id
    val target_url: String,//点击跳转目标页面名称
    val visit_source: String,//来源页面
    val position: Int,//模块中位置
) : EventType, Track {
    override fun eventType(): String {
        return "trial"
    }


    /**
     * Disabling escaping keeps characters such as = and & in target_url and visit_source literal
     * in the logged JSON.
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
