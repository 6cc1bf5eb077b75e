/*
 * Renders the course runs offered for one program as single-choice rows, each showing title, class
 * code, date range, a selection icon and a status label. The host sets selectedPosition, which
 * redraws every row so only the row at that position gets the selected icon. The status label
 * follows the same rules the class screen applies to its button for non-staff users.
 */
package com.ralmeren.mprogram.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mprogram.R
import com.ralmeren.mprogram.model.CourseRun
import com.ralmeren.utils.base.DateUtil

class ShowClassesAdapter(layoutResId: Int = R.layout.row_class_list) : BaseQuickAdapter<CourseRun, BaseViewHolder>(layoutResId) {

    /**
     * Adapter position of the highlighted row; setting it refreshes the whole list rather than
     * just the old and new rows.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: CourseRun?) {
        item?.let {
            // Compares against adapterPosition, so the highlight follows list position, not the
            // item itself.
            val state_icon = if (helper.adapterPosition == selectedPosition) {
                R.drawable.icon_sel_yes
            } else {
                R.drawable.icon_sel_nor
            }
            val enrollStr = getEnrollmentStr(item)
            helper.setText(R.id.tv_class_title, item.title)
                    ?.setText(R.id.tv_class_code, constructClassCode(item))
                    ?.setText(R.id.tv_class_open,constructClassDate(it))
                    ?.setBackgroundRes(R.id.round_avatar, state_icon)
                    ?.setText(R.id.tv_enroll_status, enrollStr)
        }
    }

    private fun constructClassDate(courseRun: CourseRun): String {
        // A missing start or end leaves that half of the range empty instead of failing.
        val startTime = courseRun.start?.let { DateUtil.DateString2formatStringedx(it) } ?: ""
        val endTime = courseRun.end?.let { DateUtil.DateString2formatStringedx(it) } ?: ""
        val classTime = mContext.getString(R.string.class_select_class_begin_time) + startTime + mContext.getString(R.string.class_until_date) + endTime
        return classTime
    }

    private fun constructClassCode(courseRun: CourseRun): String {
        // The class code is the last non-empty "+"-separated part of the course run key
        val strings = courseRun.key.split("\\+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val realParam = strings[strings.size - 1]
        return mContext.getString(R.string.class_select_class_code) + mContext.getString(R.string.class_prefix) + realParam + mContext.getString(R.string.class_suffix)
    }

    /**
     * Returns a string resource id. A run that is not mobile-available is decided before anything
     * else, enrolled runs are then judged by course dates, and the rest by enrollment dates.
     */
    private fun getEnrollmentStr(courseRun: CourseRun): Int {
        return if (!courseRun.mobile_available) {
            R.string.edx_course_pc
        } else {
            if (courseRun.isIs_enrolled) {
                if (DateUtil.getEnrollmentDateFlag(courseRun.start, courseRun.end) == DateUtil.FLAG_COURSE_NOT_START) {
                    R.string.edx_course_not_start
                } else {
                    R.string.v2_edx_startlearning
                }
            } else {
                if (DateUtil.getEnrollmentDateFlag(courseRun.enrollmentStart, courseRun.enrollmentEnd) == DateUtil.FLAG_COURSE_END) {
                    R.string.v2_hu_class_status_time
                } else if (DateUtil.getEnrollmentDateFlag(courseRun.enrollmentStart, courseRun.enrollmentEnd) == DateUtil.FLAG_COURSE_NOT_START) {
                    R.string.edx_enrollment_not_start
                } else {
                    R.string.edx_enter_class
                }
            }
        }

    }
}
