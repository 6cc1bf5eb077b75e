/*
 * Plays downloaded course videos from local storage and lets the user switch between them. The
 * starting DownloadItem and the isEdx flag come from the intent, and the view model loads the
 * course's video list. That list feeds both the on-screen adapter and a landscape popup menu.
 * Every selection, whether from the list, the popup or the player's next request, goes through
 * setCurrentItem. setCurrentItem broadcasts the change on CommonRxBus and swaps in a new
 * OfflineVideoFragment, tagged TAG, built from a local-file Bundle. Orientation changes switch the
 * video container between a 16:9 box under the title bar and full screen.
 */
package com.huawei.common.business.offline.video

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.business.offline.video.adapter.OfflineVideoAdapter
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.listener.CommonOrientationManager
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.contract.IVideoManagerContract
import com.huawei.common.library.videoplayer.listener.NavigationCallback
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.replaceFragmentInActivity
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.setSystemNavigationVisible
import com.huawei.common.utils.setSystemStatusAboveWindowVisible
import com.huawei.common.utils.setSystemStatusBarGone
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.widget.load.SimpleStateView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.io.File

private const val TAG = "OfflineVideoActivity"

class OfflineVideoActivity : AllBaseActivity(), IOrientContract, IVideoManagerContract,
    IVideoCompleteContract, View.OnClickListener {

    /**
     * The video now playing; setCurrentItem compares it by resourceId, so reselecting the same
     * resource does nothing.
     */
    private var currentItem: DownloadItem? = null
    /**
     * Defaults to true when the extra is absent; it controls whether completion is posted and what
     * "from_where" is sent to the fragment.
     */
    private var isEdx = false

    private val popupMenu: OfflineVideoPopupWindow by lazy { OfflineVideoPopupWindow(this) }
    private val adapter: OfflineVideoAdapter by lazy { OfflineVideoAdapter() }
    private val viewModel: OfflineVideoViewModel by viewModels()
    private val commonOrientationManager: CommonOrientationManager by lazy {
        CommonOrientationManager(this)
    }

    /**
     * Passed to every fragment created in setCurrentItem so the player can ask the activity to
     * advance to the next list entry.
     */
    private val navigationCallback = object : NavigationCallback {
        override fun switchNext() {
            playNextVideo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_video)
        intent?.let {
            isEdx = it.getBooleanExtra("isEdx", true)
            // This runs after setContentView because setCurrentItem writes the title bar text; it
            // also sets adapter.selectedItem before the list arrives.
            setCurrentItem(it.getSerializableExtra("downloadItem") as? DownloadItem)
        }
        findViewById<RecyclerView>(R.id.video_list).adapter = adapter
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.setOnClickListener { onBackPressed() }
        adapter.setOnItemClickListener { setCurrentItem(it) }
        popupMenu.setOnItemClickListener {
            setCurrentItem(it)
            hidePopupMenu()
        }
        // Each new list also refreshes the fragment's next button, because hasNextVideo depends on
        // the adapter's item count.
        viewModel.videos.observe(this) {
            adapter.downloadList = it
            popupMenu.setVideoList(it)
            (supportFragmentManager.findFragmentByTag(TAG) as? OfflineVideoFragment)?.updateNextState(hasNextVideo())
        }
        viewModel.state.observe(this) {
            updateStateView(it)
        }
        viewModel.getVideoList(currentItem?.courseId)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 设置显示全屏
            setSystemStatusBarGone()
            setSystemNavigationGone()
            // Landscape stretches the container to the parent's top and bottom and clears its link
            // to the title bar so the constraints do not conflict.
            findViewById<FrameLayout>(R.id.video_container).updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                topToTop = findViewById<ConstraintLayout>(R.id.constraint_layout).id
                bottomToBottom = findViewById<ConstraintLayout>(R.id.constraint_layout).id
                topToBottom = ConstraintLayout.LayoutParams.UNSET
            }
        } else {
            //退出全屏显示
            setSystemStatusAboveWindowVisible()
            setSystemNavigationVisible()
            // Height 0 with the 16:9 ratio makes the height follow the width, with the container
            // anchored below the title bar.
            findViewById<FrameLayout>(R.id.video_container).updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = 0
                dimensionRatio = "16:9"
                topToBottom = findViewById<CommonTitleBar>(R.id.title_bar).id
                topToTop = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
            hidePopupMenu()
        }
    }

    override fun onResume() {
        super.onResume()
        // The orientation listener is active only between onResume and onPause.
        getOrientationManager().enable()
    }

    override fun onPause() {
        super.onPause()
        getOrientationManager().disable()
    }

    override fun onDestroy() {
        // Players are released before the activity is torn down.
        ExoVideoManager.getInstance().releaseAllVideos()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back presses are handled in order: first close the popup, then let the fragment handle
        // it (a false return means the fragment used it), and only then finish.
        if (hidePopupMenu()) return
        val fragment = supportFragmentManager.findFragmentByTag(TAG)
        if (fragment is OfflineVideoFragment && fragment.onBackPressed().not()) {
            return
        }
        super.onBackPressed()
    }

    override fun getOrientationManager(): CommonOrientationManager = commonOrientationManager

    /**
     * Only edx courses report completion, using the course id of the current item.
     */
    override fun postCompletionInstantly(recourseId: String?) {
        if (isEdx) {
            viewModel.postCompletion(currentItem?.courseId, recourseId)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_video_menu -> {
                if (popupMenu.isShowing.not()) {
                    popupMenu.showAtLocation(v)
                }
            }

            R.id.back -> {
                onBackPressed()
            }

            else -> {}
        }
    }

    override fun hasNextVideo(): Boolean {
        // For example, with selected index 1 of 3 items, 2 < 3 is true; at index 2, 3 < 3 is
        // false.
        return adapter.getSelectedIndex() + 1 < adapter.itemCount
    }

    override fun playNextVideo() {
        // This uses the same bound as hasNextVideo, so on the last item nothing happens.
        val index = adapter.getSelectedIndex() + 1
        if (index < adapter.itemCount) {
            setCurrentItem(adapter.getItem(index))
        }
    }

    private fun updateStateView(state: SimpleStateView.State) {
        when (state) {
            // Errors show the same empty view as an empty list.
            SimpleStateView.State.ERROR,
            SimpleStateView.State.EMPTY -> {
                findViewById<SimpleStateView>(R.id.state_view).showEmpty()
            }

            SimpleStateView.State.LOADING -> {
                findViewById<SimpleStateView>(R.id.state_view).showLoading()
            }

            SimpleStateView.State.NORMAL -> {
                findViewById<SimpleStateView>(R.id.state_view).showNormal()
            }

            else -> {}
        }
    }

    /**
     * Returns whether the popup was open, so onBackPressed can use up the press.
     */
    private fun hidePopupMenu(): Boolean {
        val showing = popupMenu.isShowing
        if (showing) {
            popupMenu.dismiss()
        }
        return showing
    }

    private fun setCurrentItem(item: DownloadItem?) {
        // Ids are compared, not objects, so two items with the same resourceId count as the same,
        // and null to null is a no-op.
        if (item?.resourceId != currentItem?.resourceId) {
            CommonRxBus.getInstance()
                .send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_UPDATE_RESOURCE, item))
            currentItem = item
            adapter.selectedItem = item
            popupMenu.setCurrentItem(item)
            findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = item?.itemName
            // Here item equals currentItem, so the !! below cannot fail.
            if (currentItem != null) {
                // The fixed TAG lets onBackPressed and the list observer find the fragment that is
                // playing.
                replaceFragmentInActivity(
                    OfflineVideoFragment.newInstance(buildVideoParams(item!!)).also {
                        it.callback = navigationCallback
                    },
                    R.id.video_container,
                    TAG
                )
            } else {
                // Clearing the selection stops playback without replacing the fragment.
                ExoVideoManager.getInstance().releaseAllVideos()
            }
        }
    }

    private fun buildVideoParams(item: DownloadItem): Bundle {
        // 下载的资源文件名称是encrypted.mp4，只有m3u8特殊
        val videoUrl = when {
            // For example, a url containing ".m3u8" with path "/d/v1" gives "/d/v1/list.m3u8"; any
            // other url gives "/d/v1/encrypted.mp4".
            item.url?.contains(".m3u8") == true -> {
                "${item.path}${File.separator}list.m3u8"
            }

            else -> {
                "${item.path}${File.separator}encrypted.mp4"
            }
        }
        // These keys are the fragment's arguments; "from_where" is null for non-edx courses, and
        // the original url travels as "videoLocalUrlLine".
        return bundleOf(
            "videoCourseId" to item.courseId,
            "videoRecourseId" to item.resourceId,
            "videoTitle" to item.itemName,
            "source" to "localSource",
            "videourl" to videoUrl,
            "videoLocalUrlLine" to item.url,
            "video_isfromoffline" to true,
            "from_where" to if (isEdx) "edxCourse" else null
        )
    }
}
