/*
 * Callbacks that tell a listener when the player controls are shown or hidden.
 */
package com.huawei.common.library.videoplayer.listener

/**
 * 用于控制控制器显示和隐藏
 *
 */
interface ICtlVisibleListener {
    fun onShow()
    fun onHidden()
}
