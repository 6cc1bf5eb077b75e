package com.huawei.common.library.listener;

/**
 * 单击
 */
public interface OnItemClickListener {
    /**
     * 单击
     * @param position position
     */
    void onItemSelected(int position);
}
