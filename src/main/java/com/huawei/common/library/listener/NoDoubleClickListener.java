/*
 * Forwards a click to onNoDoubleClick only if more than 500 ms have passed since the last
 * forwarded click.
 */
package com.huawei.common.library.listener;

import android.view.View;

/**
 * 禁用双击OnClickListener
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Rejected clicks do not reset the timer: clicks at 1000, 1300 and 1501 ms fire at 1000
        // and 1501.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    /**
     * 重写此方法处理过滤双击后的单击
     * @param v view
     */
    public abstract void onNoDoubleClick(View v);

}
