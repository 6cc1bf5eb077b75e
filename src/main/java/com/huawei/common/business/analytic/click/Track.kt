/*
 * Single action that sends an event to the analytics log. The click event classes implement it by
 * serializing themselves into EdxAnalyticsService.
 */
package com.huawei.common.business.analytic.click

interface Track {
    fun track()
}
