/*
 * Click event with one name. On track(), it wraps itself in Event and sends that JSON to
 * EdxAnalyticsService.
 */
package com.huawei.common.business.analytic.click

import com.huawei.common.business.analytic.EdxAnalyticsService
import com.huawei.common.utils.toJsonString

class MClickEvent(val name: String) : EventType, Track {
    override fun eventType(): String {
        return "click"
    }

    override fun track() {
        EdxAnalyticsService.log(Event(this).toJsonString())
    }
}
