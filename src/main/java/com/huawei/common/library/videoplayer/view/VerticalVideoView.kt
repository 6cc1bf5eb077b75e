/*
 * Specializes the windowed player: it always shows the title, and it turns on the play-end view.
 * Background play is enabled unless CAppProxy.isRalmeRen is set, and that flag also makes
 * background play never continue. A tip is shown when a local file is set up, and local sources
 * skip the audibility copy when state is cloned.
 */
package com.huawei.common.library.videoplayer.view

import android.content.Context
import android.util.AttributeSet
import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.ifEmptyOrNull
import com.huawei.common.utils.other.ToastUtils

/**
 * 类描述：小窗视频播放
 */
class VerticalVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WindowVideoView(context, attrs, defStyleAttr) {
    //当前播放地址是否为本地文件
    private var isLocal = false

    override fun initView() {
        super.initView()
        mediaControlView?.setAlwaysShowTitle(true)
        if (!CAppProxy.isRalmeRen) {
            enableBackgroundPlay = true
        }
        setAllowPlayEndView(true)
    }

    /**
     * isLocal is stored here before super.setUp so cloneParams can later check it; cloneParams
     * itself calls setUp on the target, so the target recomputes its own isLocal.
     */
    override fun setUp(url: String?, title: String?): Boolean {
        isLocal = isLocalFile(url)
        if (isLocal) {
            ToastUtils.toastShort(context, R.string.micro_local_video_play_tip)
        }
        dismissSpeedView()
        return super.setUp(url.ifEmptyOrNull("null"), title)
    }

    override fun exitFullScreen() {
        super.exitFullScreen()
        setCustomTitle(customTitleView)
    }

    /**
     * The progress listener is always carried over, but audibility is copied only for non-local
     * sources, where isLocal was set by the last setUp on this instance.
     */
    override fun cloneParams(from: WindowVideoView, to: WindowVideoView) {
        super.cloneParams(from, to)
        to.mProgressListener = from.mProgressListener
        if (!isLocal) {
            to.setAudibility(from.mAudibility, from.audibilityLevel)
        }
    }

    /**
     * isRalmeRen wins over every setting and listener check in the parent, so background play is
     * refused outright.
     */
    override fun shouldKeepPlayInBackground(): Boolean {
        if (CAppProxy.isRalmeRen) {
            return false
        }
        return super.shouldKeepPlayInBackground()
    }
}
