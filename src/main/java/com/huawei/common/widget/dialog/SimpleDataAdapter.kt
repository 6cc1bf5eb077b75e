/*
 * Binds each string to a single text row, hides the divider under the last row and optionally
 * restyles the text from valueConfig.
 */
package com.huawei.common.widget.dialog

import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R

class SimpleDataAdapter(layoutResId: Int = R.layout.item_dialog_recycler_view) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    var valueConfig: ItemConfig? = null

    override fun convert(helper: BaseViewHolder, item: String?) {
        val lastPosition = data.size
        item?.run {
            // The divider is hidden only on the row at position size - 1. With three items, only
            // position 2 loses its divider.
            helper.setText(R.id.tvw_value, this)?.setGone(R.id.view_divider, lastPosition - 1 != helper.adapterPosition)
            // Colors and dimensions are resolved on every bind through mContext. Without a config,
            // the layout's own text styling stays.
            valueConfig?.run {
                helper.itemView.findViewById<TextView>(R.id.tvw_value).setTextColor(ContextCompat.getColor(mContext, textColor))
                helper.itemView.findViewById<TextView>(R.id.tvw_value).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(textSize))
                helper.itemView.findViewById<TextView>(R.id.tvw_value).gravity = gravity
            }
        }
    }
}
