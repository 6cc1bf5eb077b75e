/*
 * Shows the downloaded videos in a pop-up list built on the base video pop-up. The adapter holds
 * both the list and the highlighted item. A tap on a row goes through the adapter's listener to
 * the single callback stored here. The base class reads the highlighted row through
 * getSelectedPosition.
 */
package com.huawei.common.business.offline.video

import android.content.Context
import com.huawei.common.business.dashboard.videohome.widget.BaseVideoPopupWindow
import com.huawei.common.business.offline.video.adapter.OfflineVideoPopupAdapter
import com.huawei.common.library.db.entity.DownloadItem

/**
 * 离线视频选择弹窗组件。
 *
 * 继承自BaseVideoPopupWindow，用于在播放界面显示视频列表。
 * 高亮显示当前正在播放的视频。
 */
class OfflineVideoPopupWindow(
    context: Context,
) : BaseVideoPopupWindow(context) {
    private var listener: ((DownloadItem?) -> Unit)? = null

    /**
     * 离线视频选择适配器。
     * 高亮显示当前播放的视频。
     */
    private val adapter = OfflineVideoPopupAdapter()

    init {
        adapter.setOnItemClickListener {
            // The stored callback is read when the tap happens, so a listener set after
            // construction still receives clicks, and a null listener ignores them.
            listener?.invoke(it)
        }

        setAdapter(adapter)
    }

    override fun getSelectedPosition(): Int {
        return adapter.getSelectedIndex()
    }

    /**
     * 设置视频列表数据。
     *
     * @param videoList 下载完成的视频列表
     */
    fun setVideoList(videoList: List<DownloadItem>?) {
        adapter.downloadList = videoList
    }

    /**
     * 设置当前播放的视频。
     *
     * 用于在列表中高亮显示当前正在播放的视频。
     *
     * @param item 当前播放的视频Item
     */
    fun setCurrentItem(item: DownloadItem?) {
        adapter.selectedItem = item
    }

    /**
     * 设置列表项点击事件监听器。
     *
     * @param listener 点击回调，参数为被点击的视频Item
     */
    fun setOnItemClickListener(listener: ((DownloadItem?) -> Unit)?) {
        // Only one callback is kept; each call replaces the previous one.
        this.listener = listener
    }
}
