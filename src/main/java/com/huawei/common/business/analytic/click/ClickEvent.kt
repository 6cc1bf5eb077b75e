/*
 * Click event naming a module and an element. On track(), it wraps itself in Event and sends that
 * JSON to EdxAnalyticsService.
 */
package com.huawei.common.business.analytic.click

import com.huawei.common.business.analytic.EdxAnalyticsService
import com.huawei.common.utils.toJsonString

class ClickEvent(val module: String, val element: String) : EventType, Track {
    override fun eventType(): String {
        return "click_event"
    }

    override fun track() {
        EdxAnalyticsService.log(Event(this).toJsonString())
    }
}
