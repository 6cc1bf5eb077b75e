/*
 * Wraps one class schedule entry as a lesson row and formats its times and instructors for
 * display.
 */
package org.soltenex.mobile.view.business.spoc.introduce.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.base.DateUtil

data class ScheduleLesson(val schedule: ClassDetail.Schedule?) : MultiItemEntity {

    fun displayStartTime(): String {
        return DateUtil.formatEdxScheduleUTCStringToLocalHM(schedule?.start_time)
    }

    fun displayEndTime(): String {
        return DateUtil.formatEdxScheduleUTCStringToLocalHM(schedule?.end_time)
    }

    /**
     * Each instructor is appended after a space, so ["A", "B"] gives " A B" with a leading space,
     * and a null schedule or instructor list gives "".
     */
    fun displayTeachers(): String {
        return schedule?.instructors?.fold("") { init, s ->
            "$init $s"
        } ?: ""
    }

    override fun getItemType(): Int {
        return ScheduleItemType.TYPE_SCHEDULE_LESSON
    }
}
