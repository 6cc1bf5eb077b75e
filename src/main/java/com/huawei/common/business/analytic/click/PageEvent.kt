/*
 * Page event that carries a prebuilt JsonObject and passes its type string to EdxBaseEvent. On
 * track(), it serializes the whole object with a Gson that skips every field whose name starts
 * with ignore_. That is how ignore_event_type reaches the base class without being written twice.
 */
package com.huawei.common.business.analytic.click

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.huawei.common.business.analytic.EdxAnalyticsService
import com.huawei.common.business.analytic.model.EdxBaseEvent
import com.huawei.common.utils.valueFalse

/**
 * 页面事件
 */
data class PageEvent(val event: JsonObject, val ignore_event_type: String) : EdxBaseEvent(ignore_event_type), Track {
    override fun track() {
        GsonBuilder().run {
            // The rule applies to fields at any depth, so a field in EdxBaseEvent named with the
            // ignore_ prefix would also be dropped.
            setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes?): Boolean {
                    // The null-safe calls yield a Boolean?, and valueFalse turns it into the
                    // result. For example, ignore_event_type is skipped and event is kept.
                    return f?.name?.startsWith("ignore_").valueFalse()
                }

                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }
            })
            disableHtmlEscaping()
            // Inside run the receiver is the GsonBuilder, so the labelled this@PageEvent is needed
            // to serialize the event itself.
            EdxAnalyticsService.log(create().toJson(this@PageEvent))
        }

    }
}
