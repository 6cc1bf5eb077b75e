/*
 * Top-level expandable filter group holding FilterChild rows. getLevel returns 0 for the library's
 * expand handling, and its type id selects the parent layout.
 */
package com.huawei.common.business.search.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.search.adapter.ConditionPageAdapter

class FilterParent(val title: String) : AbstractExpandableItem<FilterChild>(), MultiItemEntity{
    override fun getLevel(): Int = 0

    override fun getItemType(): Int = ConditionPageAdapter.TYPE_FILTER_PARENT
}
