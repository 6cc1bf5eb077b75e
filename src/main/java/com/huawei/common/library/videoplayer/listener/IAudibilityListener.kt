/*
 * Callback reporting a selected audibility level with its display name.
 */
package com.huawei.common.library.videoplayer.listener

interface IAudibilityListener{
    fun onAudibiilitySelected(level:Int,audibilityName:String)
}
