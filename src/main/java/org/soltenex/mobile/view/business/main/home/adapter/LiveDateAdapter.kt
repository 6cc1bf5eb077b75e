/*
 * Renders a list of date strings as labels, drawing the row at selectedPosition highlighted and
 * every other row plain. Assigning selectedPosition rebinds all rows, and convert compares each
 * row's adapter position with it to pick the colors and an optional leading live icon. The
 * right_line divider is hidden on the last row.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.widget.other.BorderTextView

import org.soltenex.mobile.R

class LiveDateAdapter(layoutResId: Int = R.layout.layout_live_date) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {


    /**
     * Starts at 0, so the first row is highlighted. There is no range check, so a value outside
     * the list highlights no row.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            // A full refresh is needed because both the old and the new selected rows must be
            // rebound.
            notifyDataSetChanged()

        }

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.let {
            if (helper.adapterPosition == selectedPosition) {
                // Only a label whose text equals the live_living string gets an icon. When
                // selected it uses the white icon on an edx_blue fill with white text.
                val showDrawable = if (item == mContext.getString(R.string.live_living)) {
                    ContextCompat.getDrawable(mContext, R.drawable.ic_living_live_white)
                } else {
                    null
                }
                val borderTextView = helper.itemView.findViewById<BorderTextView>(R.id.tv_date)
                borderTextView.setCompoundDrawablesWithIntrinsicBounds(showDrawable, null, null, null)
                borderTextView.setNormalColor(ContextCompat.getColor(mContext, R.color.edx_blue))
                borderTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white))


            } else {
                // Unselected rows invert the scheme: white fill, edx_blue text and the blue icon
                // variant.
                val showDrawable = if (item == mContext.getString(R.string.live_living)) {
                    ContextCompat.getDrawable(mContext, R.drawable.ic_living_live_blue)
                } else {
                    null
                }
                helper.itemView.findViewById<BorderTextView>(R.id.tv_date)?.let {
                    it.setCompoundDrawablesWithIntrinsicBounds(showDrawable, null, null, null)
                    it.setNormalColor(ContextCompat.getColor(mContext, R.color.white))
                    it.setTextColor(ContextCompat.getColor(mContext, R.color.edx_blue))
                }
            }

            // The text is set after styling. With 3 items, rows 0 and 1 show right_line and row 2
            // does not.
            it.setText(R.id.tv_date, item)
                    ?.setVisible(R.id.right_line, it.adapterPosition != itemCount - 1)

        }
    }


}
