/*
 * Binds each ProgramCourse to a list row showing its image, title and chosen class. The row
 * switches between a view-course state and an enroll state depending on whether a class has been
 * selected. The enroll label and the class area are registered as child-click targets, so the
 * screen hosting the adapter handles those taps through the adapter's child-click callback.
 */
package com.ralmeren.mprogram.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mprogram.R
import com.ralmeren.mprogram.model.ProgramCourse
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils

class ProgramIntroduceAdapter(layoutResId: Int = R.layout.row_program_list_item) : BaseQuickAdapter<ProgramCourse, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ProgramCourse?) {
        item?.let {
            // Falls back to a choose-class prompt when no class is selected.
            val enrollString = it.selectedClass?.title ?: mContext.getString(R.string.edx_choose_class)
            val image_url = getImageUrl(it)
            // Uses the first course run's start date, and passes on an empty string when there are
            // no runs.
            val start = it.courseRuns?.getOrNull(0)?.start ?: ""
            helper.itemView.let { itemView->
                GlideUtils.loadIamgeView(mContext, image_url, itemView.findViewById<ImageView>(R.id.img_course))
                itemView.findViewById<TextView>(R.id.tv_course_name).text = it.title
                itemView.findViewById<TextView>(R.id.tv_class_select).text = enrollString
                // A selected class shows the class area and hides the start date, while an
                // unselected course shows the first run's start date instead.
                if (it.selectedClass != null) {
                    itemView.findViewById<TextView>(R.id.tv_course_enroll).text = mContext.getString(R.string.edx_view_course)
                    itemView.findViewById<LinearLayout>(R.id.ll_edx_class).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_start).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_course_enroll).text = mContext.getString(R.string.edx_enroll_class)
                    itemView.findViewById<LinearLayout>(R.id.ll_edx_class).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_start).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_start).text = DateUtil.DateString2formatStringedx(start)
                }
                // Registered on every bind so that recycled rows keep both child-click targets.
                helper.addOnClickListener(R.id.tv_course_enroll)
                        .addOnClickListener(R.id.ll_edx_class)
            }
        }
    }

    /**
     * Prefers the image source when it is non-null and non-empty, otherwise returns the course
     * image URL.
     */
    private fun getImageUrl(it: ProgramCourse): String {
        val src = it.image?.src
        return if (!src.isNullOrEmpty()) src else it.courseImageUrl
    }
}
