/*
 * Plays the recorded videos of a live broadcast and lists them as an outline the viewer can switch
 * between. The presenter reports back through setPlaybackDetail, favorPlayback, getFavorStatus,
 * noPermission and setOutlineEmpty. setPlaybackDetail fills both the bottom list and the side
 * popup, then setOutline either starts the first video or shows a blurred cover with a price or
 * notice. Switching always goes through switchToItem, which keeps the adapter's selectedPosition
 * and the presenter's playing position in step before replacing the PlaybackFragment in fly_video.
 * Rotation hides or restores the title bar and bottom list.
 */
package org.soltenex.mobile.view.business.live

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.listener.IVideoTitleListener
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.menu.PopWindowMenuRightMore
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.other.ShareUtils
import kotlinx.android.synthetic.main.activity_live_video.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.PlaybackDetail
import org.soltenex.mobile.view.business.live.adapter.PlaybackOutlineAdapter
import org.soltenex.mobile.view.business.live.contract.IPlaybackOutline
import org.soltenex.mobile.view.business.live.fragment.PlaybackFragment
import org.soltenex.mobile.view.business.live.model.PlaybackOutlineItem
import org.soltenex.mobile.view.business.live.presenter.PlaybackOutlinePresenter
import org.soltenex.mobile.view.business.live.widget.PlaybackOutlinePopupWindow

class LivePlaybackPlayActivity :
    BaseMvpActivity<PlaybackOutlinePresenter>(), IPlaybackOutline, IOrientContract {

    /**
     * Mirrors the favorite state. It changes only on getFavorStatus or a successful favorPlayback,
     * and the collect menu item always requests its negation.
     */
    private var isCollected = false
    private var videoFragment: PlaybackFragment? = null
    /**
     * Once switchToImageFragment clears this, switchVideoFragment returns early. Only the playable
     * branch of setOutline sets it back to true.
     */
    private var canPlay = true
    private val outlineAdapter: PlaybackOutlineAdapter by lazy {
        PlaybackOutlineAdapter(mutableListOf())
    }
    private val rightPopWindow: PopWindowMenuRightMore by lazy { PopWindowMenuRightMore(this) }

    /**
     * Built on first use, so the popup exists only once the outline is shown or filled. Dismissing
     * it hides the navigation bar again.
     */
    private val outlinePop: PlaybackOutlinePopupWindow by lazy {
        PlaybackOutlinePopupWindow(this).apply {
            setOnDismissListener {
                setSystemNavigationGone()
            }
            // A tap on the row that is already playing is ignored. Any other row goes through the
            // same switch path as the bottom list.
            itemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
                if (i != mPresenter.getPlayingPosition()) {
                    switchToItem(i)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenCaptureEnable(false)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground dismisses the outline popup so it is not left showing.
        closeOutlineMenu()
    }

    override fun initPresenter(): PlaybackOutlinePresenter = PlaybackOutlinePresenter()

    override fun getLayoutResID(): Int = R.layout.activity_live_video

    override fun initViews() {
        super.initViews()
        initOutline()
        rightPopWindow.setHiddenDownload()
        title_view.rightImageButton?.setImageResource(R.drawable.icon_hea_menu)
        (title_view.rightImageButton.layoutParams as RelativeLayout.LayoutParams?)?.run {
            setMargins(0, 20, 50, 0)
        }
    }

    override fun initListeners() {
        title_view.leftImageButton.setOnClickListener {
            onBackPressed()
        }
        outlineAdapter.setOnItemClickListener { _, _, i ->
            switchToItem(i)
        }

        title_view.rightImageButton?.setOnClickListener {
            if (!rightPopWindow.isShowing) {
                rightPopWindow.showAsDropDown(title_view.rightImageButton)
            } else {
                rightPopWindow.dismiss()
            }
        }

        rightPopWindow.setMenuListener { v ->
            when (v.id) {
                R.id.collect -> {
                    // The toggle asks for the opposite of the current state. isCollected is
                    // updated later, in favorPlayback, and only on success.
                    mPresenter.collectOrCancelPlayback(!isCollected)
                    rightPopWindow.dismiss()
                }
                R.id.share -> {
                    rightPopWindow.dismiss()
                    val shareContent = resources.getString(
                        R.string.v2_edx_share_content, title_view.centerTextView.text
                    )
                    // The share text is the localized content with the title filled in, followed
                    // by the playback link built from the presenter's uuid.
                    val url = shareContent + ShareUtils.getShareLivePlayBackUrl(mPresenter.getUuid())
                    BaseRouter.startSharePanel(
                        this@LivePlaybackPlayActivity, title_view.centerTextView.text.toString(), url
                    )
                }
            }
        }

        study_try.setOnClickListener {
            // The button acts only when its label equals buy_now, which switchToImageFragment sets
            // for WAIT_PAY. Any other label does nothing on click.
            when (study_try.text) {
                getString(R.string.buy_now) -> {
                    BaseRouter.showH5Pay(this, "playback-v1:" + mPresenter.getUuid())
                }
            }
        }
    }

    private fun initOutline() {
        run {
            recycler_view.layoutManager = LinearLayoutManager(this)
            recycler_view.adapter = outlineAdapter
        }
    }

    /**
     * Example: with row 0 selected, switchToItem(2) sets selectedPosition and the presenter's
     * position to 2, then plays row 2's video. Calling it again with 2 does nothing. If the row
     * has no playbackVideo, the selection still moves but the video does not change.
     */
    fun switchToItem(position: Int) {
        if (position != outlineAdapter.selectedPosition) {
            val item = outlineAdapter.getItem(position) as PlaybackOutlineItem?
            outlineAdapter.selectedPosition = position
            mPresenter.setPlayingPosition(position)
            item?.playbackVideo?.run {
                switchVideoFragment(videoTitle, mPresenter.getUuid(), videoUrl)
            }
        }
    }

    /**
     * A new fragment is created on every switch and replaces whatever is in fly_video. usAnimation
     * only adds the slide animation.
     */
    private fun switchVideoFragment(
        title: String?,
        uuid: String?,
        videoUrl: String?,
        usAnimation: Boolean = true
    ) {
        if (!canPlay) return
        // Hides the cover overlay that switchToImageFragment shows.
        cl_root.visibility = View.GONE
        val bundle = Bundle().apply {
            // The same uuid is passed under both the course and the resource keys.
            putString("videoCourseId", uuid)
            putString("videoRecourseId", uuid)
            putString("videoTitle", title)
            putString("source", "httpScource")
            putString("videourl", videoUrl)
        }
        val fragment = PlaybackFragment.newInstance(bundle)
        // The player's title buttons call back here: the right button opens the outline popup and
        // the left one goes back.
        fragment.clickListener = videoTitleClickListener

        val transaction = supportFragmentManager.beginTransaction()

        if (usAnimation) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        }
        transaction.replace(R.id.fly_video, fragment)
        // commitAllowingStateLoss lets the replace go through even after the activity's state is
        // saved. The transaction may then be lost on restore.
        transaction.commitAllowingStateLoss()

        // Kept so that back presses, pause and activity results can reach the current player.
        videoFragment = fragment
    }

    override fun showVisitorView() {
        BaseRouter.showLoginActivityWithVisitor(this)
        finish()
    }

    override fun setPlaybackTitle(title: String) {
        title_view.centerTextView.text = title
    }

    override fun noPermission() {
        // Stops the orientation manager, so the screen no longer follows rotation while the empty
        // view is shown.
        getOrientationManager()?.disable()
        title_view.rightImageButton.visibility = View.GONE

        state_view.showEmpty(R.string.no_live_permission)
    }

    override fun setPlaybackDetail(playbackDetail: PlaybackDetail) {
        // 展示 playbackDetail
        outlinePop.setAdapter(playbackDetail.videos)
        tv_live_title.text = getString(R.string.playback_from) + playbackDetail.liveTitle
        setOutline(playbackDetail)
        // When videos is null, the count shows 0.
        setBottomCount(playbackDetail.videos?.size ?: 0)
    }

    override fun setOutlineEmpty() {
        state_view.showEmpty()
    }

    /**
     * The toast is chosen from both flags. For example, favorOrNot=true with success=false shows
     * add_collect_fail and leaves isCollected unchanged.
     */
    override fun favorPlayback(favorOrNot: Boolean, success: Boolean) {
        val message: String
        if (success) {
            isCollected = favorOrNot
            rightPopWindow.setCollectState(isCollected)
            message = if (favorOrNot) {
                getString(R.string.add_collect_success)
            } else {
                getString(R.string.cancel_collect_success)
            }
        } else {
            message = if (favorOrNot) {
                getString(R.string.add_collect_fail)
            } else {
                getString(R.string.cancel_collect_failed)
            }
        }
        ToastUtils.toastCenterShort(this, message)
    }

    override fun getFavorStatus(favored: Boolean) {
        isCollected = favored
        rightPopWindow.setCollectState(isCollected)
    }

    // ---------------------- private ----------------------
    private val videoTitleClickListener = object : IVideoTitleListener {
        // The right button in the player's title opens the outline popup.
        override fun onRightBtnClick(view: View?) {
            openOutlineMenu()
        }

        override fun onLeftBtnClick(view: View?) {
            onBackPressed()
        }

        override fun onClick(view: View?) {}
    }

    private fun setBottomCount(count: Int) {
        // Example: with 3 videos, this shows the playback_title text followed by "(3)".
        tvw_outline_title.text = getString(R.string.playback_title) + "($count)"
    }

    private fun setOutline(playbackDetail: PlaybackDetail?) {
        setPlaybackTitle(playbackDetail?.title ?: "")

        state_view.showNormal()

        playbackDetail ?: return
        // The checks run in priority order: not invited beats unpaid, and unpaid beats empty. An
        // invited user who is not enrolled on a priced playback gets WAIT_PAY even when there are
        // no videos.
        val type = if (!playbackDetail.isInvited) {
            // 判断无权限显示
            PERMISSION_DENY
        } else if (playbackDetail.price?.resource_id != null && !playbackDetail.isEnrolled) {
            // 待支付课程
            WAIT_PAY
        } else if (playbackDetail.videos.isNullOrEmpty()) {
            EMPTY_DATA
        } else {
            -1
        }
        // -1 means the playback is playable, so canPlay is restored.
        if (type != -1) {
            switchToImageFragment(playbackDetail, type)
        } else {
            canPlay = true
        }

        val videos = playbackDetail.videos
        val items = mutableListOf<MultiItemEntity>()
        videos?.forEach {
            items.add(PlaybackOutlineItem(PlaybackOutlineAdapter.LIST, it))
        }
        // An empty list does not replace the adapter data, so earlier rows stay.
        if (items.isNotEmpty()) {
            outlineAdapter.setNewData(items)
        }
        val firstVideo = videos?.getOrNull(0)
        // This runs in every case, but when a cover is shown, canPlay is false and the switch
        // returns at once. The selection is still reset to row 0 either way.
        switchVideoFragment(firstVideo?.videoTitle, mPresenter.getUuid(), firstVideo?.videoUrl)
        outlineAdapter.selectedPosition = 0
        mPresenter.setPlayingPosition(0)
    }

    private fun switchToImageFragment(
        playbackDetail: PlaybackDetail?,
        type: Int
    ) {
        playbackDetail ?: return
        cl_root.visibility = View.VISIBLE
        val liveCover = playbackDetail.liveCover ?: ""
        when (type) {

            WAIT_PAY -> {
                // 待支付课程
                val price = playbackDetail.price
                // The price comes from the first mode. A missing mode or price shows only the "￥"
                // sign.
                val priceStr = price?.modes?.getOrNull(0)?.price?.toString() ?: ""
                tv_price.visibility = View.VISIBLE
                tv_price.text = "￥$priceStr"
                // The buy_now label is set only for this domain name. For other domains, study_try
                // keeps its current text and its click does nothing.
                if (playbackDetail.domainName == "hwdeveloper") {
                    study_try.text = getString(R.string.buy_now)
                }
            }

            EMPTY_DATA -> {
                study_try.text = getString(R.string.havenothingdata)
                tv_price.visibility = View.GONE
            }

            PERMISSION_DENY -> {
                tv_price.visibility = View.GONE
                study_try.text = getString(R.string.assess_deny)
            }
        }
        tv_live_name.text = playbackDetail.title
        GlideUtils.loadBlurImage(this, liveCover, iv_play_back)
        // 如果正在播放，先停止播放
        videoFragment?.onPause()
        canPlay = false
        getOrientationManager()?.disable()
    }

    companion object {
        /**
         * Cover types passed from setOutline to switchToImageFragment. -1 is kept aside for the
         * playable case.
         */
        const val PERMISSION_DENY = 0
        const val WAIT_PAY = 1
        const val EMPTY_DATA = 2
    }

    // ---------------------- fragment回调 ----------------------
    override fun onBackPressed() {
        // A fragment returning false consumes the back press. With no fragment, null is not false,
        // so the activity handles it.
        if (videoFragment?.onBackPressed() == false) {
            return
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Runs on every finish, including showVisitorView, so all players are released when the
        // activity closes.
        ExoVideoManager.getInstance().releaseAllVideos()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the current player, which may have started the request itself.
        videoFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var isLand = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Below API 26, landscape is decided from the display size instead. For example, 1920x1080
        // pixels counts as landscape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            isLand = metrics.widthPixels > metrics.heightPixels
        }
        if (isLand) {
            setTitleAndBottomStatus(View.GONE)
        } else {
            setTitleAndBottomStatus(View.VISIBLE)
        }
    }

    /**
     * Returning false lets the orientation manager rotate this screen.
     */
    override fun isFixedOrientation(): Boolean = false

    private fun setTitleAndBottomStatus(status: Int) {
        title_view.visibility = status
        setBottomSheetVisibility(status == View.VISIBLE)
        StatusBarCompat.setLightStatusBar(window, status == View.VISIBLE)
        if (status == View.VISIBLE) {
            // Returning to portrait closes the outline popup, which is opened from the player's
            // title.
            closeOutlineMenu()
        }
    }

    private fun setBottomSheetVisibility(visible: Boolean) {
        rlt_bottom.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    // ---------------------- outline pop ----------------------
    private fun openOutlineMenu() {
        // Highlights the presenter's playing row before showing the popup at the end edge of the
        // video container.
        outlinePop.setSelectPosition(mPresenter.getPlayingPosition())
        outlinePop.showAtLocation(fly_video, Gravity.END, 0, 0)
    }

    private fun closeOutlineMenu() {
        if (outlinePop.isShowing) {
            outlinePop.dismiss()
        }
    }
}
