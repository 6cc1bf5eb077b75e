/*
 * Toggle row model pairing a SwitchType with its checked state; the adapter reads both when
 * binding the switch.
 */
package com.huawei.common.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.search.adapter.ConditionPageAdapter

class SwitchItem(val switchType: ConditionPageAdapter.SwitchType,val checked: Boolean): MultiItemEntity{
    override fun getItemType(): Int = ConditionPageAdapter.TYPE_SWITCH_ITEM
}
