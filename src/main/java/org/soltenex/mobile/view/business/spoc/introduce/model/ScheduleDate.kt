/*
 * Marks a schedule list row as a day header by returning the date item type.
 */
package org.soltenex.mobile.view.business.spoc.introduce.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ScheduleDate(val scheduleInDay: String?) : MultiItemEntity {

    override fun getItemType(): Int {
        return ScheduleItemType.TYPE_SCHEDULE_DATE
    }
}
