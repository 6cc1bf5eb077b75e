/*
 * Callback reporting a chosen playback speed, possibly null, and its label.
 */
package com.huawei.common.library.videoplayer.listener

interface ISpeedListener{
    fun onSpeedSelected(speed:Float?,speedStr:String)
}
