package com.huawei.common.library.listener;

import android.view.View;

/**
 * 统一RecyclerView ItemClickListener
 */
public interface ItemClickListener {
    /**
     * RecyclerView单击事件
     * @param view view
     * @param position 点击的位置
     */
    void onItemClick(View view, int position);
}
