/*
 * Binds the header row of a class dashboard that holds the function entries. Taps on four text
 * entries are forwarded to a FunctionClickListener, a survey to-do badge shows a capped count, and
 * an empty-schedule state area can be shown or hidden. Each method looks its views up again with
 * findViewById instead of keeping references.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.widget.load.SimpleStateView

import org.soltenex.mobile.R

class HeaderFunctionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {



    /**
     * When listener is null nothing is attached, so any handlers set by an earlier call stay on
     * the views.
     */
    fun builderListener(listener: ClassDashBoardAdapter.FunctionClickListener?) {
        if (null != listener) {
            itemView.findViewById<TextView>(R.id.tv_clazz_ware).setOnClickListener {
                listener.onCourseStudyClick()
            }

            itemView.findViewById<TextView>(R.id.tv_clazz_survey).setOnClickListener {
                listener.onSurveyListClick()
            }
            itemView.findViewById<TextView>(R.id.tv_clazz_discuss).setOnClickListener {
                listener.onDiscussClick()
            }
            itemView.findViewById<TextView>(R.id.tv_clazz_info).setOnClickListener {
                listener.onCourseInfoClick()
            }
        }
    }


    /**
     * The badge is shown only for a positive count; null, zero or a negative count hides it with
     * GONE. Counts above 99 are capped as text, e.g. 150 shows "99+" and 7 shows "7".
     */
    fun setSurveySize(size: Int?) {
        if (null != size && size > 0) {
            itemView.findViewById<TextView>(R.id.tv_clazz_survey_todo).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_clazz_survey_todo).text = if (size > 99) "99+" else size.toString()
        } else {
            itemView.findViewById<TextView>(R.id.tv_clazz_survey_todo).visibility = View.GONE
        }
    }

    /**
     * The container is made visible first so that the state view's empty state can be seen.
     */
    fun showEmptySchedule() {
        itemView.findViewById<FrameLayout>(R.id.fl_root).visibility = View.VISIBLE
        itemView.findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    /**
     * The state view is reset to normal before its container is hidden with GONE, so the hidden
     * area takes no layout space.
     */
    fun hideEmptySchedule() {
        itemView.findViewById<SimpleStateView>(R.id.state_view).showNormal()
        itemView.findViewById<FrameLayout>(R.id.fl_root).visibility = View.GONE
    }
}
