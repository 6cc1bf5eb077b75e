/*
 * Binds the switchable video view to the shared ExoVideoManager singleton: each manager lookup
 * first passes this view's context to the singleton, release goes to the same instance, and the
 * full-screen and small-window ids are BaseVideoManager constants.
 */
package com.huawei.common.library.videoplayer.view

import android.content.Context
import android.util.AttributeSet
import com.huawei.common.library.videoplayer.contract.VideoViewBridge
import com.huawei.common.library.videoplayer.manager.BaseVideoManager
import com.huawei.common.library.videoplayer.manager.ExoVideoManager

abstract class BridgeVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SwitchVideoView(context, attrs, defStyleAttr) {

    /**
     * Returns true for any context, null included, and does nothing else.
     */
    override fun backFromFull(context: Context?) = true

    override fun getVideoManager() : VideoViewBridge {
        ExoVideoManager.getInstance().apply {
            initContext(context)
        }
        return ExoVideoManager.getInstance()
    }

    override fun releaseVideos() = ExoVideoManager.getInstance().releaseAllVideos()

    val fullId : Int get() = BaseVideoManager.FULLSCREEN_ID

    val smallId : Int get() = BaseVideoManager.SMALL_ID
}
