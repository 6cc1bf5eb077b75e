/*
 * Binds each string to a row's text and shows a divider below every row except the last.
 */
package com.ralmeren.mexam.cheating

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mexam.R

class SimpleDataAdapter(layoutResId: Int = R.layout.item_dialog_recycler_view) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        val count = data.size
        item ?.let {
            // With three items, positions 0 and 1 show the divider and position 2 hides it,
            // because it equals count minus 1.
            helper.setText(R.id.tvw_value, it)
                    .setGone(R.id.view_divider, count-1 !=  helper.adapterPosition)
        }
    }
}
