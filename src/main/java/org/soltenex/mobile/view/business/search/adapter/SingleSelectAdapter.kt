/*
 * Shows a list of strings in which the row at one position is marked with a highlight colour and a
 * visible check image.
 */
package org.soltenex.mobile.view.business.search.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.soltenex.mobile.R

/**
 * Single select adapter; highlights the item at the selected position.
 */
class SingleSelectAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_single_select) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    /**
     * Starts at 0, so the first row is highlighted before any call to setSelectedPosition.
     */
    private var mSelectedPosition = 0
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.itemTv, item)
        // The match is by the holder's adapter position, not by the item text, so duplicate
        // strings are handled separately.
        if (helper.adapterPosition == mSelectedPosition) {
            helper.setTextColor(R.id.itemTv, ContextCompat.getColor(mContext, R.color.edx_blue))
                    .setVisible(R.id.checkImv,true)
        } else {
            helper.setTextColor(R.id.itemTv, ContextCompat.getColor(mContext, R.color.edx_font_secondary))
                    ?.setVisible(R.id.checkImv, false)
        }
    }

    fun setSelectedPosition(position: Int) {
        mSelectedPosition = position
        // A full refresh redraws every row, clearing the old highlight and drawing the new one; an
        // out-of-range position leaves no row highlighted.
        notifyDataSetChanged()
    }
}
