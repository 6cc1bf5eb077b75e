/*
 * Shows expandable entries of a multi-item list with no more than three children visible until the
 * group is expanded. initCollapse inserts the first three children after each collapsed group.
 * expandFromThree inserts the remaining children after those three, and collapseToThree removes
 * them again. Callers pass adapter positions, and headerLayoutCount is subtracted from them to get
 * mData indices.
 */
package com.huawei.common.business.search.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class CollapseThreeQuickAdapter<T : MultiItemEntity, K : BaseViewHolder> (datas: List<T>) : BaseMultiItemQuickAdapter<T, K>(datas) {

    fun initCollapse() {
        // Walking from the last group to the first means insertions only shift groups already
        // visited. No insertion made here sends a notification.
        for (i in ((mData.size - 1 + headerLayoutCount) downTo headerLayoutCount)) {
            initCollapse(i)
        }
    }

    private fun initCollapse(position: Int) {
        val index = position - headerLayoutCount
        val item = getExpandableItem(index)
        if (item != null) {
            if (!hasSubItems(item)) {
                item.isExpanded = true
                notifyItemChanged(position)
            } else {
                if (!item.isExpanded) {
                    val subIIterm = item.subItems as MutableList<T>
                    // Five children add children 0–2 right after the group, while two children add
                    // both.
                    val dataList = if (subIIterm.size > 3) subIIterm.subList(0, 3) else subIIterm
                    mData.addAll(index + 1, dataList)
                    // The flag stays false so that expandFromThree later treats the group as
                    // collapsed and adds the rest.
                    item.isExpanded = false
                }
            }
        }
    }

    fun expandFromThree(position: Int) {
        val index = position - headerLayoutCount

        val expandableItem = getExpandableItem(index)
        if (expandableItem != null) {
            if (!hasThreeSubItems(expandableItem)) {
                expandableItem.isExpanded = true
                notifyItemChanged(position)
            } else {
                var subCount = 0
                if (!expandableItem.isExpanded) {
                    val subItems = expandableItem.subItems as List<T>
                    // With seven children, children 3–6 go in at index+4, after the group and its
                    // three visible children, and four rows are reported inserted at position+4.
                    subCount = subItems.size - 3
                    mData.addAll(index + 4, subItems.subList(3, subItems.size))
                    expandableItem.isExpanded = true
                }
                // If the group is already expanded, subCount stays 0 and only the group row is
                // refreshed.
                notifyItemChanged(position)
                notifyItemRangeInserted(position + 4, subCount)
            }
        }
    }

    /**
     * 收起指定位置Item，只保留前三个子项
     *
     * @param position
     */
    fun collapseToThree(position: Int) {
        val index = position - headerLayoutCount
        val expandableItem = getExpandableItem(index)
        if (expandableItem != null) {
            if (!hasThreeSubItems(expandableItem)) {
                expandableItem.isExpanded = false
                notifyItemChanged(position)
            } else {
                var sum = 0
                if (expandableItem.isExpanded) {
                    val subItemList = expandableItem.subItems ?: return
                    var subIIterm = 0
                    // Removes hidden children from last to first so that each removal leaves the
                    // indices of earlier ones unchanged.
                    for (i in subItemList.size - 1 downTo 3) {
                        val pos = getItemPosition(subItemList[i]!! as T)
                        if (pos >= 0) {
                            // indexOf finds the first equal element. If that element lies before
                            // the group, the child's slot is computed as index+i+1 instead.
                            if (pos < index) {
                                subIIterm = index + i + 1
                                if (subIIterm < mData.size) {
                                    sum += 1
                                    mData.removeAt(subIIterm)
                                }
                            } else {
                                sum += 1
                                mData.removeAt(pos)
                            }
                        }
                    }
                    expandableItem.isExpanded = false
                }
                notifyItemChanged(position)
                // sum counts only rows actually removed; they are reported from position+4, just
                // past the three children kept.
                notifyItemRangeRemoved(position + 4, sum)
            }
        }
    }

    private fun hasThreeSubItems(item: IExpandable<*>?): Boolean {
        if (item == null) {
            return false
        }
        val subItems: List<*>? = item.subItems
        // Only more than three children count, so a group with exactly three has nothing to expand
        // or collapse.
        return subItems != null && subItems.size > 3
    }

    private fun getExpandableItem(position: Int): IExpandable<*>? {
        val item = getItem(position)
        if (isExpandable(item)) {
            return item as IExpandable<*>
        }
        return null
    }

    private fun getItemPosition(item: T): Int {
        return if (mData != null && mData.isNotEmpty()) mData.indexOf(item as T) else -1
    }
}
