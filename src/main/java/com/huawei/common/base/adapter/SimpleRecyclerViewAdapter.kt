/*
 * Shows a list of strings and marks the row at selectedPosition with the enabled state and a check
 * icon on its right.
 */
package com.huawei.common.base.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R

class SimpleRecyclerViewAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_simple_recycler) : BaseQuickAdapter<String,BaseViewHolder>(layoutResId) {

    var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: String?) {
        if (item == null) return
        // adapterPosition counts header rows, so selectedPosition must be an adapter position; the
        // default -1 matches no row.
        val selected = selectedPosition == helper.adapterPosition
        helper.setText(R.id.tvw_name, item).setEnabled(R.id.tvw_name, selected)
                    .getView<TextView>(R.id.tvw_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, if (selected) R.drawable.ic_check else 0, 0)
    }

}
