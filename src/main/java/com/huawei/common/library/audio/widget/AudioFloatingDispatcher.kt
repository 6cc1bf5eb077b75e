package com.huawei.common.library.audio.widget

/**
 * 悬浮窗接管接口
 */
interface AudioFloatingDispatcher {

    /**
     * 是否支持浮窗显示
     */
    fun shouldFloatingVisible(): Boolean
}
