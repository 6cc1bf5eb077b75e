/*
 * Binds course progress rows. For each PageBean that has a course, it sets the name and a progress
 * text, then styles the cover and text by whether the course is offline. Offline courses load the
 * cover through the black-and-white loader and use the offline text color; all other courses use
 * the normal loader with the primary and blue colors.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.utils.common.GlideUtils

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.paging.PageBean

class LearningAdapter(layoutResId: Int = R.layout.item_learning) :
        BaseQuickAdapter<PageBean, BaseViewHolder>(layoutResId) {

    /**
     * Read only during a bind, so the color is resolved once, on first use, from the bound
     * context.
     */
    private val offlineColor by lazy { ContextCompat.getColor(mContext, R.color.edx_course_offline_text) }

    override fun convert(helper: BaseViewHolder, item: PageBean?) {
        // A null item, or an item with no course, returns before any view is touched, so the row
        // keeps its earlier binding.
        if (item == null) return

        val course = item.course?: return

        val progress = mContext.getString(R.string.has_learninged)

        // The pattern gets progress_percent, and "%" is appended after formatting, so the resource
        // never needs an escaped percent sign.
        val progressStr = String.format(progress, course.progress_percent) + "%"

        helper.setText(R.id.title, course.name)?.setText(R.id.progress, progressStr)
        val iv = helper.itemView

        //是否是结课状态
        if (course.offline()) {
            // Both branches set the cover and both text colors, so a recycled row whose offline
            // state has changed is fully restyled.
            GlideUtils.loadBlackWhite(mContext, course.course_image, iv.findViewById(R.id.cover))
            iv.findViewById<TextView>(R.id.title).setTextColor(offlineColor)
            iv.findViewById<TextView>(R.id.progress).setTextColor(offlineColor)
        } else {
            GlideUtils.loadIamgeView(mContext, course.course_image, iv.findViewById(R.id.cover))
            iv.findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(mContext, R.color.edx_font_primary))
            iv.findViewById<TextView>(R.id.progress).setTextColor(ContextCompat.getColor(mContext, R.color.edx_blue))
        }

    }

}
