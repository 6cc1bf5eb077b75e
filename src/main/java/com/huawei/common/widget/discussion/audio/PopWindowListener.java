package com.huawei.common.widget.discussion.audio;

/**
 * 弹框监听
 */
public interface PopWindowListener {

    /**
     * 弹框销毁
     */
    void onDismiss();
}
