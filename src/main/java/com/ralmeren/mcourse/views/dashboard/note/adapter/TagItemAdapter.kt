/*
 * Binds one tag string per row and picks the text color and background from isPopWindow, which is
 * fixed at construction; both note adapters create a new instance on every bind.
 */
package com.ralmeren.mcourse.views.dashboard.note.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mcourse.R

class TagItemAdapter(
    private val isPopWindow: Boolean,
    layoutResId: Int = R.layout.layout_tag_item
) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        val color = if (isPopWindow) R.color.xCCCCCC else R.color.x8A8A8A
        val bgResourceId = if (isPopWindow) R.drawable.bg_pop_note_tag else R.drawable.bg_note_tag
        helper.setText(R.id.tv_tag, item)
            .setTextColor(R.id.tv_tag, ContextCompat.getColor(mContext, color))
            .setBackgroundRes(R.id.tv_tag, bgResourceId)
    }
}
