/*
 * Binds a list of strings to bottom-sheet rows. The row equal to selectValue gets the brand colour
 * and a trailing check icon, and every other row gets the primary font colour with no icon.
 */
package com.huawei.common.widget.dialog

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R

class BottomSheetStringAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dialog_bottom_string_selected) {

    var selectValue: String? = null

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.name, item ?: "")
        // A null or empty selectValue selects no row. Changing it restyles rows only when they are
        // rebound.
        val isSelect = selectValue.isNullOrEmpty().not() && selectValue == item
        val color =
            if (isSelect) R.color.edx_brand_primary_base else R.color.edx_font_primary
        // Resource id 0 clears the end drawable, so a recycled row that was selected before loses
        // its check icon.
        val icon = if (isSelect) R.drawable.ic_check else 0
        helper.itemView.findViewById<AppCompatTextView>(R.id.name).setTextColor(ContextCompat.getColor(mContext, color))
        helper.itemView.findViewById<AppCompatTextView>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
    }
}
