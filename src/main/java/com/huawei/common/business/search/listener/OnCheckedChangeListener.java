package com.huawei.common.business.search.listener;

import android.view.View;

import com.huawei.common.business.search.adapter.ConditionPageAdapter;

/**
 * Lets one listener serve several switches, since the type tells which switch fired.
 */
public interface OnCheckedChangeListener {
    /**
     * 回调触发函数
     *
     * @param buttonView 实际触发这个方法的View
     * @param type 用来标注触发方法的是哪一个SwitchView
     *             {@link com.huawei.common.business.search.adapter.ConditionPageAdapter.SwitchType}
     * @param isChecked 状态 true on state false off state
     */
    void onCheckedChanged(View buttonView, ConditionPageAdapter.SwitchType type, boolean isChecked);
}
