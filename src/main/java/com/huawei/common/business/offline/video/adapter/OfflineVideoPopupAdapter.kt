/*
 * Binds download items to rows of a popup list that show only the title. The title is white by
 * default and brand-coloured when the row's resourceId matches the selected item's. Holders hide
 * the pie progress view and show the type label once, at creation. A click hands the row's item to
 * the base adapter's listener.
 */
package com.huawei.common.business.offline.video.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.utils.inflate
import com.huawei.common.widget.other.PieProgressView

class OfflineVideoPopupAdapter : BaseOfflineAdapter<OfflineVideoPopupAdapter.PopupItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupItemViewHolder {
        return PopupItemViewHolder(parent.inflate(R.layout.item_video_block_popup_window))
    }

    override fun onBindViewHolder(holder: PopupItemViewHolder, position: Int) {
        val data = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.pop_video_title).text = data?.itemName
        val isSelected = data?.resourceId == selectedItem?.resourceId
        holder.itemView.findViewById<TextView>(R.id.pop_video_title).setTextColor(
            if (isSelected) {
                ContextCompat.getColor(holder.itemView.context, R.color.edx_brand_primary_base)
            } else {
                ContextCompat.getColor(holder.itemView.context, R.color.white)
            }
        )
        // Uses the listener stored in the base adapter; if none is set, clicks do nothing.
        holder.itemView.setOnClickListener {
            onItemClickedListener?.invoke(data)
        }
    }

    class PopupItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // This is set once at creation and onBindViewHolder never changes it, so recycled rows
            // keep this state.
            itemView.findViewById<PieProgressView>(R.id.pop_progress_view).isGone = true
            itemView.findViewById<TextView>(R.id.pop_tvw_type).isVisible = true
        }
    }
}
