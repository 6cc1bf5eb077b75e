/*
 * Turns a class's schedule list into one flat list of date-header rows and lesson rows for the
 * view. If there is nothing to show, it tells the view to show its empty state instead.
 * setClassSelected runs the checks, and composeSchedule builds the rows. The last list that was
 * built is kept in schedules.
 */
package org.soltenex.mobile.view.business.spoc.introduce.presenter

import android.os.Bundle
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.ClassDetail.Schedule
import com.ralmeren.utils.base.DateUtil
import org.soltenex.mobile.view.business.spoc.introduce.contractor.ISpocScheduleView
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleDate
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleLesson

class SpocSchedulePresenter : BaseRxPresenter<ISpocScheduleView>() {
    /**
     * Holds the last rows that were built. It is cleared and refilled rather than replaced, so the
     * view always receives this same list instance.
     */
    private val schedules = mutableListOf<MultiItemEntity>()

    private var clazzDetail: ClassDetail? = null
    /**
     * Each failed check (null class, null policy, disabled policy, no schedules) calls showEmpty
     * and returns. clazzDetail is stored before the policy checks, so it is kept even when the
     * empty state is shown.
     */
    fun setClassSelected(clazzDetail_: ClassDetail?) {
        if (clazzDetail_ == null) {
            mView.showEmpty()
            return
        }
        clazzDetail = clazzDetail_
        if (clazzDetail_.spoc_policy == null) {
            mView.showEmpty()
            return
        }
        // Only an explicit false stops here; a null enable flag lets the schedules through.
        if (clazzDetail_.spoc_policy?.enable == false) {
            mView.showEmpty()
            return
        }

        if (clazzDetail_.spoc_policy.schedules.isEmpty()) {
            mView.showEmpty()
            return
        }
        composeSchedule(clazzDetail_.spoc_policy.schedules)
    }

    override fun initData(bundle: Bundle?) {
    }

    /**
     * Adds a date header before the first lesson and before each lesson whose local day differs
     * from the previous one. Input order is kept, not sorted. Example: days A, A, B give Date(A),
     * Lesson, Lesson, Date(B), Lesson.
     */
    private fun composeSchedule(schedules_: List<Schedule>) {
        val schedule = mutableListOf<MultiItemEntity>()

        schedules_.forEachIndexed { index: Int, schedule_: Schedule ->
            // 是第一条，一定要加日期的
            if (index == 0) {
                val time = DateUtil.formatEdxScheduleUTCStringToLocalYMD(schedule_.start_time)
                // 显示到日期哪里
                schedule.add(ScheduleDate(time))
            } else if (index > 0) {
                val time = DateUtil.formatEdxScheduleUTCStringToLocalYMD(schedule_.start_time)
                // 异于前一个时间的时候，加一个显示日期的
                if (DateUtil.formatEdxScheduleUTCStringToLocalYMD(schedules_[index - 1].start_time) != time) {
                    schedule.add(ScheduleDate(time))
                }
            }
            schedule.add(ScheduleLesson(schedule_))
        }
        // Each iteration adds a lesson row, so this branch is reached only for an empty input
        // list.
        if (schedule.isEmpty()) {
            mView.showEmpty()
            return
        }
        this.schedules.clear()
        this.schedules.addAll(schedule)
        this.mView.showSchedule(schedules)
    }
}
