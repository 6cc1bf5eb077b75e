/*
 * Holds the integer view types that tell day-header rows from lesson rows.
 */
package org.soltenex.mobile.view.business.spoc.introduce.model

class ScheduleItemType {
    companion object {
        const val TYPE_SCHEDULE_DATE=0
        const val TYPE_SCHEDULE_LESSON=1
    }
}
