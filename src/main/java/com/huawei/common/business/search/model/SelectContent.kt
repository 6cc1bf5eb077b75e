/*
 * Chosen condition chip; the adapter shows only selectText, while selectUrl and selectKey are not
 * read when binding.
 */
package com.huawei.common.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.search.adapter.ConditionPageAdapter

class SelectContent(val selectText: String,val selectUrl: String,val selectKey: String) : MultiItemEntity{
    override fun getItemType(): Int = ConditionPageAdapter.TYPE_SELECT_CONTENT
}
