/*
 * Page-visit event. On track(), it wraps the page name in Event and sends that JSON to
 * EdxAnalyticsService.
 */
package com.huawei.common.business.analytic.click

import com.huawei.common.business.analytic.EdxAnalyticsService
import com.huawei.common.utils.toJsonString

class VisitEvent(val page: String) : EventType, Track {
    override fun eventType(): String {
        return "visit"
    }

    override fun track() {
        EdxAnalyticsService.log(Event(this).toJsonString())
    }
}
