/*
 * Feeds a strip of calendar days to an Indicator and tracks which day is selected. setInitData
 * replaces the day list and selectedDay moves the selection; both trigger a full redraw through
 * notifyDataSetChanged. getView inflates or reuses a cell and passes it to fillCalendarDate, which
 * sets the labels and applies one of four styles. The selection starts at -1, and the first
 * "today" cell that gets bound claims it.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.huawei.common.widget.indicator.Indicator
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ScheduleCalendar

class ScheduleSignDateAdapter(
    val context: Context
) : Indicator.IndicatorAdapter() {

    /**
     * Own list filled by addAll, so later changes to the caller's list do not reach the adapter.
     */
    private val scheduleCalendars = mutableListOf<ScheduleCalendar>()
    /**
     * -1 means no selection yet.
     */
    private var currentSelectedPosition = -1

    /**
     * currentSelectedPosition is not reset here, so an earlier selection index carries over to the
     * new list.
     */
    fun setInitData(newSchedule: List<ScheduleCalendar>) {
        scheduleCalendars.clear()
        scheduleCalendars.addAll(newSchedule)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getItem(position: Int): ScheduleCalendar? {
        return scheduleCalendars.getOrNull(position)
    }

    /**
     * There is no range check. If the position matches no cell, no cell gets the highlighted
     * background.
     */
    fun selectedDay(position: Int) {
        this.currentSelectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Wraps only the root view. It is kept in the view's tag so a reused convertView can get it
     * back.
     */
    class ViewHolder(val itemView: View)

    override fun getCount() = scheduleCalendars.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var itemView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.row_spoc_schedule_sign_day, parent, false)
            holder = ViewHolder(itemView!!)
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = convertView.tag as ViewHolder
        }
        // If the position is beyond the list, the view is returned without being rebound.
        scheduleCalendars.getOrNull(position)?.let {
            fillCalendarDate(it, holder.itemView, position)
        }
        return itemView
    }

    private fun fillCalendarDate(calendar: ScheduleCalendar, itemView: View?, position: Int) {
        itemView?.let {
            itemView.findViewById<TextView>(R.id.tv_schedule_day).text = calendar.day
            if (calendar.isToday) {
                // Today becomes the default selection only while nothing is selected. Because this
                // runs during binding, it depends on getView being called for today's cell.
                if (currentSelectedPosition == -1) {
                    currentSelectedPosition = position
                }

                itemView.findViewById<TextView>(R.id.tv_schedule_week).text = itemView.context.resources.getString(R.string.calendar_today)
            } else {
                itemView.findViewById<TextView>(R.id.tv_schedule_week).text = calendar.formatWeekOfDay(itemView.findViewById<TextView>(R.id.tv_schedule_week).context)
            }

            // Styles are chosen in priority order: selected, then today, then hasCourse, then
            // disabled. For example, with today at 3 and position 5 selected, cell 5 gets the blue
            // circle and cell 3 gets blue text on a transparent background.
            if (currentSelectedPosition == position) {
                // 高亮显示背景
                setHighLightBackground(itemView)
            } else if (calendar.isToday) {
                setHighLightTextColor(itemView)
            } else if (calendar.hasCourse) {
                setEnableBackground(itemView)
            } else {
                setDisableBackground(itemView)
            }
        }
    }

    /**
     * Each of the four style methods sets the background and both text colors, so a reused cell
     * carries no leftover style.
     */
    private fun setHighLightBackground(itemView: View?) {
        itemView?.let {
            itemView.findViewById<LinearLayout>(R.id.lly_day_root).setBackgroundResource(R.drawable.shape_circle_blue_eight)
            itemView.findViewById<TextView>(R.id.tv_schedule_day).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.findViewById<TextView>(R.id.tv_schedule_week).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        }
    }

    private fun setHighLightTextColor(itemView: View?) {
        itemView?.let {
            itemView.findViewById<LinearLayout>(R.id.lly_day_root).setBackgroundResource(R.color.transparent)
            itemView.findViewById<TextView>(R.id.tv_schedule_day).setTextColor(ContextCompat.getColor(itemView.context, R.color.edx_blue))
            itemView.findViewById<TextView>(R.id.tv_schedule_week).setTextColor(ContextCompat.getColor(itemView.context, R.color.edx_blue))
        }
    }

    private fun setEnableBackground(itemView: View?) {
        itemView?.let {
            itemView.findViewById<LinearLayout>(R.id.lly_day_root).setBackgroundResource(R.color.transparent)
            itemView.findViewById<TextView>(R.id.tv_schedule_day).setTextColor(ContextCompat.getColor(itemView.context, R.color.x333333))
            itemView.findViewById<TextView>(R.id.tv_schedule_week).setTextColor(ContextCompat.getColor(itemView.context, R.color.x333333))
        }
    }

    private fun setDisableBackground(itemView: View?) {
        itemView?.let {
            itemView.findViewById<LinearLayout>(R.id.lly_day_root).setBackgroundResource(R.color.transparent)
            itemView.findViewById<TextView>(R.id.tv_schedule_day).setTextColor(ContextCompat.getColor(itemView.context, R.color.xBBBBBB))
            itemView.findViewById<TextView>(R.id.tv_schedule_week).setTextColor(ContextCompat.getColor(itemView.context, R.color.xBBBBBB))
        }
    }
}
