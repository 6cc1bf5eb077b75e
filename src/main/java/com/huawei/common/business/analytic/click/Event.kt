/*
 * Wraps an EventType as the event field and passes its eventType() to the EdxBaseEvent
 * constructor.
 */
package com.huawei.common.business.analytic.click

import com.huawei.common.business.analytic.model.EdxBaseEvent

data class Event<out T : EventType>(val event: T) : EdxBaseEvent(event.eventType())
