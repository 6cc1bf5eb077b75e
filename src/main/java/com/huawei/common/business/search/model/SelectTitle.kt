/*
 * Marker item with no data whose only role is to produce the chosen-conditions heading row.
 */
package com.huawei.common.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.search.adapter.ConditionPageAdapter

class SelectTitle: MultiItemEntity {
    override fun getItemType(): Int = ConditionPageAdapter.TYPE_SELECT_TITLE
}
