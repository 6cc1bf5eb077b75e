/*
 * A list adapter that shows each SchedulerOption as a row with its key text. The checked option
 * gets the brand color and a trailing check icon. refreshChecked moves the check to one position
 * and redraws every row.
 */
package com.huawei.common.library.audio.widget

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R

class SchedulerAdapter(layoutRes: Int = R.layout.item_audio_dialog_scheduler) : BaseQuickAdapter<SchedulerOption, BaseViewHolder>(layoutRes) {
    override fun convert(helper: BaseViewHolder, item: SchedulerOption?) {
        item?.let {
            // Text color, divider visibility and icon are all set on every bind, because recycled
            // rows would otherwise keep the previous option's state. The divider is hidden on the
            // last row only.
            helper.setText(R.id.tvw_option, item.key)
                ?.setTextColor(
                    R.id.tvw_option, ContextCompat.getColor(mContext, if (it.check) {
                        R.color.edx_brand_primary_base
                    } else {
                        R.color.x151515
                    })
                )
                ?.setGone(R.id.divider_option, helper.adapterPosition != data.size - 1)

            // Resource 0 clears the end icon on unchecked rows.
            helper.itemView.findViewById<TextView>(R.id.tvw_option).setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.check) {
                R.drawable.ic_check
            } else {
                0
            }, 0)
        }
    }

    /**
     * Every item is reset, so at most one stays checked. A position outside the list, such as -1,
     * unchecks all of them.
     */
    fun refreshChecked(position: Int) {
        data.forEachIndexed { index, schedule ->
            schedule.check = position == index
        }
        notifyDataSetChanged()
    }
}
