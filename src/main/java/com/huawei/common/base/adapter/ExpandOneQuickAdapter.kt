/*
 * Keeps at most one expandable group open in a multi-layout list. expandAtPosition finds the first
 * expanded group and collapses it, then expands the requested data position. Before expanding, it
 * shifts that position by the number of collapsed child rows and by the header count.
 * getExpandableItem returns null for rows that are not IExpandable.
 */
package com.huawei.common.base.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 类的用途：带展开项目的多布局适配器，只能展开一个
 */
abstract class ExpandOneQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: List<T>) : BaseMultiItemQuickAdapter<T, K>(data) {

    /**
     * 展开指定的位置，返回展开项在适配器中的位置
     */
    fun expandAtPosition(position: Int): Int {
        var expandPosition = 0 //已展开的项在列表的位置
        var collapseCount = 0 //收缩的项数
        for (index in 0 until mData.size - 1) {
            val item = getExpandableItem(index)
            if (item?.isExpanded == true) {
                expandPosition = index
                // collapse takes an adapter position, hence the header offset; it returns how many
                // child rows were removed.
                collapseCount = collapse(expandPosition + headerLayoutCount)
                break
            }
        }
        // Example: group at index 2 expanded with 3 children, 1 header, click at 7; 2 < 7, so
        // expandIndex = 7 - 3 + 1 = 5.
        val expandIndex = if (expandPosition < position) {
            //当前点击的项在展开的项之后，需要减去之前收缩的项数
            position - collapseCount + headerLayoutCount
        } else {
            position + headerLayoutCount
        }
        expand(expandIndex)
        return expandIndex
    }


    private fun getExpandableItem(position: Int): IExpandable<*>? {
        val item = getItem(position)
        return if (item is IExpandable<*>) {
            item
        } else null
    }
}
