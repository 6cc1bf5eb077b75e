/*
 * Receives the adapter position of a tapped pinned header from PinnedRecyclerView.
 */
package com.huawei.common.widget.pinned

/**
 * 固定头视图的点击回调
 */
interface OnPinnedViewClickListener {

    fun onPinnedViewClick(adapterPosition: Int)
}
