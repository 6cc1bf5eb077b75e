/*
 * Callback for when the user clicks to allow using data flow.
 */
package com.huawei.common.library.videoplayer.listener

interface IFlowListener{
    fun onAllowUseFlowClick()
}
