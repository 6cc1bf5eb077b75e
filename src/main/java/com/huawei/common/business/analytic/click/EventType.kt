/*
 * Supplies the type string that Event passes to EdxBaseEvent when it wraps an implementation.
 */
package com.huawei.common.business.analytic.click

interface EventType {
    fun eventType(): String
}
