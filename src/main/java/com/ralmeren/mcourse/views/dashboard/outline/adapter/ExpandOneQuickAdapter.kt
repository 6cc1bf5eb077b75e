/*
 * Expands a group after collapsing the first expanded group it finds, and corrects the target
 * index for the rows that collapse removed.
 */
package com.ralmeren.mcourse.views.dashboard.outline.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class ExpandOneQuickAdapter<T : MultiItemEntity?, K : BaseViewHolder?>
    (data: List<T>) : BaseMultiItemQuickAdapter<T, K>(data) {

    fun expandAtPosition(position: Int) {
        var temptP = 0
        var toCollapse = 0
        for (i in 0 until mData.size - 1) {
            val item = getExpandableItem(i)
            if (item != null && item.isExpanded) {
                temptP = i
                toCollapse = collapse(i + headerLayoutCount)
                break
            }
        }
        // Collapse returns how many child rows it removed, so a target that sits after the
        // collapsed group moves up by that many. For example, if a group at 2 with 3 children
        // collapses, target 6 becomes 3.
        if (temptP < position) {
            expand(position - toCollapse + headerLayoutCount)
        } else {
            expand(position + headerLayoutCount)
        }
    }

    private fun getExpandableItem(position: Int): IExpandable<*>? {
        val item: MultiItemEntity = getItem(position)
        return if (isExpandable(item)) {
            item as IExpandable<*>
        } else null
    }
}
