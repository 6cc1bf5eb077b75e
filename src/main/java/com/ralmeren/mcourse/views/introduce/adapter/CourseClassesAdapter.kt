/*
 * Shows a selectable list of class offerings for a course. Each row has a name (with a certificate
 * icon when flagged), an optional location, a start date and a status label. freshClassList
 * replaces the whole list, and the row at defaultSelectIndex gets the highlight colours. A click
 * hands that row's item and position to onItemClickListener, and the adapter does not move the
 * highlight itself, so the caller must update defaultSelectIndex and rebind. The status text comes
 * from a priority chain that handles staff users differently from everyone else.
 */
package com.ralmeren.mcourse.views.introduce.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.utils.dp
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.base.DateUtil

class CourseClassesAdapter (val context: Context) : RecyclerView.Adapter<CourseClassesAdapter.ClassRowViewHolder>() {

    private val mClassList = mutableListOf<ClassDetail>()

    private val loginPrefs = LoginPrefs.getInstance()

    /**
     * Index of the highlighted row; it is not range-checked, so a value matching no position
     * highlights nothing, and changing it does not notify the adapter.
     */
    var defaultSelectIndex = 0

    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassRowViewHolder {
        return ClassRowViewHolder(LayoutInflater.from(context).inflate(R.layout.row_mooc_class_list,
                parent,
                false))
    }

    override fun getItemCount() = mClassList.size

    override fun onBindViewHolder(holder: ClassRowViewHolder, position: Int) {
        val clazzDetail = mClassList[position]

        holder.titleView?.text = clazzDetail.name ?: ""
        holder.titleView?.compoundDrawablePadding = 5.dp
        if (clazzDetail.certificate_flag) {
            val drawableCer = ContextCompat.getDrawable(context, R.drawable.icon_cer)
            // setCompoundDrawables draws using the drawable's bounds, so they are set here to its
            // minimum size; with empty bounds the icon would not appear.
            drawableCer?.setBounds(0, 0, drawableCer.minimumWidth, drawableCer.minimumHeight)
            holder.titleView?.setCompoundDrawables(drawableCer, null, null, null)
        } else {
            // Cleared explicitly so a recycled holder that last showed a certified class drops its
            // icon.
            holder.titleView?.setCompoundDrawables(null, null, null, null)
        }

        assertSpocLocation(holder,clazzDetail);
        // Converts the UTC start string to a year-month-day date and falls back to an empty string
        // when the conversion yields null.
        holder.openTimeView?.text = DateUtil.UTCDateString2formatString(clazzDetail.start, "yyyy-MM-dd")
                ?: ""
        buildClassStatus(holder.classStatusView, clazzDetail)
        // Both branches set the text colour and background so that recycled rows lose a previous
        // highlight.
        if (defaultSelectIndex == position) {
            holder.titleView?.setTextColor(ContextCompat.getColor(context, R.color.edx_brand_primary_accent))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.edx_course_in_class_row_bg))
        } else {
            holder.titleView?.setTextColor(ContextCompat.getColor(context, R.color.holo_black))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent))
        }

        // The position passed to the listener is the one captured when this row was bound.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onClick(it, clazzDetail, position)
        }
    }

    /**
     * A null list is ignored and keeps the current rows, while an empty list clears them;
     * defaultSelectIndex is kept as it is.
     */
    fun freshClassList(aClasses: List<ClassDetail>?) {
        if (aClasses == null) {
            return
        }

        mClassList.clear()
        mClassList.addAll(aClasses)
        notifyDataSetChanged()
    }


    /**
     * Returns true only when the label is "start learning": an active class for staff, or an
     * active class that has started for others. Staff skip the mobile and invitation checks and
     * test price before the enrollment window, while others test the window first. For an inactive
     * class whose enrollment has ended and which supports payment, staff see "buy now" and others
     * see the ended status. Calls in this file ignore the result.
     */
    private fun buildClassStatus(classStatusView: TextView?, classDetail: ClassDetail): Boolean {
        // courseDateFlag is read only in the non-staff active branch; the staff branch works out
        // the enrollment flag again itself instead of using enrollmentDateFlag.
        val courseDateFlag = DateUtil.getEnrollmentDateFlag(classDetail.start, classDetail.end)
        val enrollmentDateFlag = DateUtil.getEnrollmentDateFlag(classDetail.enrollment_start, classDetail.enrollment_end)

        if (loginPrefs.isStaff) {
            if (classDetail.is_active) {
                classStatusView?.setText(context.resources.getString(R.string.v2_edx_startlearning))
                return true
            }
            if (classDetail.supportPay()) {
                classStatusView?.text = context.getString(R.string.buy_now)
            } else if (classDetail.hasPrice()) {
                classStatusView?.setText(context.resources.getString(R.string.buy_pc_only))
            } else if (DateUtil.getEnrollmentDateFlag(classDetail.enrollment_start, classDetail.enrollment_end) == DateUtil.FLAG_COURSE_END) {
                classStatusView?.setText(context.resources.getString(R.string.v2_hu_class_status_time))
            } else if (DateUtil.getEnrollmentDateFlag(classDetail.enrollment_start, classDetail.enrollment_end) == DateUtil.FLAG_COURSE_NOT_START) {
                classStatusView?.setText(context.resources.getString(R.string.edx_enrollment_not_start))
            } else {
                classStatusView?.setText(context.resources.getString(R.string.enroll_now_button_text))
            }
        } else if (!classDetail.mobile_available) {
            classStatusView?.setText(context.resources.getString(R.string.edx_course_pc))
        } else if (classDetail.is_active) {
            if (courseDateFlag == DateUtil.FLAG_COURSE_NOT_START) {
                classStatusView?.setText(context.resources.getString(R.string.edx_course_not_start))
            } else {
                classStatusView?.setText(context.resources.getString(R.string.v2_edx_startlearning))
                return true
            }
        } else if (enrollmentDateFlag == DateUtil.FLAG_COURSE_END) {
            classStatusView?.setText(context.resources.getString(R.string.v2_hu_class_status_time))
        } else if (enrollmentDateFlag == DateUtil.FLAG_COURSE_NOT_START) {
            classStatusView?.setText(context.resources.getString(R.string.edx_enrollment_not_start))
        } else if (classDetail.supportPay()) {
            classStatusView?.setText(context.getString(R.string.buy_now))
        } else if (classDetail.hasPrice()) {
            classStatusView?.setText(context.resources.getString(R.string.buy_pc_only))
        } else if (classDetail.invitation_only) {
            if (classDetail.in_invite_group) {
                classStatusView?.setText(context.resources.getString(R.string.enroll_now_button_text))
            } else {
                classStatusView?.setText(context.resources.getString(R.string.v2_edx_course_invite_only))
            }
        } else {
            classStatusView?.setText(context.resources.getString(R.string.enroll_now_button_text))
        }
        return false
    }

    /**
     * The location shows only when the policy exists, is enabled and has a non-empty location;
     * every other path hides the view so a recycled row does not keep an old location.
     */
    private fun assertSpocLocation(holder: ClassRowViewHolder, classDetail: ClassDetail){
        if (classDetail.spoc_policy==null){
            holder.itemView.findViewById<TextView>(R.id.tv_class_location).visibility = View.GONE
        }else{
            if (!classDetail.spoc_policy.enable){
                holder.itemView.findViewById<TextView>(R.id.tv_class_location).visibility = View.GONE
            }else{
                val location = classDetail.spoc_policy?.location
                if (location.isNullOrEmpty()){
                    holder.itemView.findViewById<TextView>(R.id.tv_class_location).visibility = View.GONE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_class_location).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_class_location).text = classDetail.spoc_policy.location

                }
            }
        }
    }


    /**
     * The lookups are nullable, so a layout without one of these ids gives null, and binding skips
     * it through safe calls.
     */
    class ClassRowViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
        val titleView: TextView? = rowView.findViewById(R.id.tv_class_title)
        val openTimeView: TextView? = rowView.findViewById(R.id.tv_class_open)
        val classStatusView: TextView? = rowView.findViewById(R.id.tv_class_status)
    }

    interface OnItemClickListener {
        fun onClick(view: View, clazz: ClassDetail, selectIndex: Int)
    }
}
