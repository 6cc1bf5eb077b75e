/*
 * Binds one schedule entry to a list row, filling in its time range, name, teacher list and survey
 * badge. All work happens in setSchedule, which calls getDisplayTeacher to build the teacher text.
 * When the schedule is null nothing is set, so the row keeps whatever text and colors it showed
 * before.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.base.DateUtil
import org.soltenex.mobile.R

class ScheduleRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setSchedule(schedule: ClassDetail.Schedule?) {
        schedule?.let {
            // Start and end times each go through the same DateUtil call and are joined with " ~
            // ".
            itemView.findViewById<TextView>(R.id.tv_schedule_duration).text =
                DateUtil.formatEdxScheduleUTCStringToLocalHM(schedule.start_time) + " ~ "+DateUtil.formatEdxScheduleUTCStringToLocalHM(schedule.end_time)
            itemView.findViewById<TextView>(R.id.tv_schedule_name).text =
                schedule.name?:"--"
            itemView.findViewById<TextView>(R.id.tv_schedule_teachers).text =
                getDisplayTeacher(schedule.instructors)

            // Any non-null surveyStatus counts as done, whatever its value. Only null gives the
            // to-do text, blue color and to-do background.
            if (schedule.surveyStatus != null) {
                itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).text = itemView.context.getString(R.string.spoc_clazz_survey_done)
                itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.x8A8A8A))
                itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_spoc_survey_status_done)
            } else {
                itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).text =
                    itemView.context.getString(R.string.spoc_clazz_survey_todo)
                itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.edx_blue));
                itemView.findViewById<TextView>(R.id.tv_schedule_survey_status).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_spoc_survey_status_todo)
            }
        }
    }

    /**
     * Returns "--" for a null or empty list. Otherwise it joins the names with "; ".
     */
    private fun getDisplayTeacher(instructors: List<String>?): String {
        if (instructors.isNullOrEmpty()) {
            return "--"
        }
        var teacher = ""
        // Every name gets "; " appended. For ["A", "B"] this builds "A; B; ", the last ';' is at
        // index 4, and the substring is "A; B". The cut always falls on the separator added last,
        // even if a name contains ';'.
        instructors.forEach {
            teacher += "$it; "
        }
        val index = teacher.lastIndexOf(";")
        if (index != -1) {
            teacher = teacher.substring(0, index)
        }
        return teacher
    }
}
