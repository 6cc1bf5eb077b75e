/*
 * Callback contract for a filter panel: confirm passes the chosen key-value conditions and the
 * toggle states, which default to all off. Reset signals clearing.
 */
package com.huawei.common.business.search.listener

import com.huawei.common.business.search.model.ConditionSwitch

interface OnFilterConfirmListener {
    /**
     * 过滤确认回调
     */
    fun onFilterConfirmed(conditions: LinkedHashMap<String,String>,
                          switchObj: ConditionSwitch = ConditionSwitch.defaultValue())

    /**
     * 过滤重置回调
     */
    fun onFilterReset()
}
