/*
 * Keeps the download list and selected item shared by the offline video adapters. Replacing either
 * one redraws every row, and subclasses get item lookup by position plus a click callback.
 */
package com.huawei.common.business.offline.video.adapter

import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.library.db.entity.DownloadItem

abstract class BaseOfflineAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {
    /**
     * A null list counts as zero rows.
     */
    var downloadList: List<DownloadItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // 设置选中的DownloadItem
    var selectedItem: DownloadItem? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickedListener: ((item: DownloadItem?) -> Unit)? = null
        private set

    override fun getItemCount(): Int {
        return downloadList?.size ?: 0
    }

    fun setOnItemClickListener(listener: (item: DownloadItem?) -> Unit) {
        this.onItemClickedListener = listener
    }

    /**
     * Returns the first row whose id equals the selected item's id, otherwise -1.
     */
    fun getSelectedIndex(): Int {
        downloadList?.forEachIndexed { index, item ->
            if (item.id == selectedItem?.id) {
                return index
            }
        }
        return -1
    }

    fun getItem(position: Int): DownloadItem? {
        return downloadList?.getOrNull(position)
    }
}
