/*
 * Child row of a filter group that keeps the group's text and a classification item; the adapter
 * shows that item's text, and the type id is always the filter child.
 */
package com.huawei.common.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.home.classfication.model.ClassificationData
import com.huawei.common.business.search.adapter.ConditionPageAdapter

class FilterChild(
    val parentText: String,
    val classficationItem: ClassificationData.ClassificationItem
) : MultiItemEntity {
    override fun getItemType(): Int = ConditionPageAdapter.TYPE_FILTER_CHILD
}
