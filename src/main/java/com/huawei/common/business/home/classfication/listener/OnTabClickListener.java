package com.huawei.common.business.home.classfication.listener;

/**
 * Notified with the position of the tapped tab.
 */
public interface OnTabClickListener {
    /**
     * tab item点击
     *
     * @param position tab位置
     */
    void onTabClicked(int position);
}
