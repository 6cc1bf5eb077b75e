/*
 * Extends the video fragment with a custom top bar inflated once from top_bar_unit and installed
 * as the player's title. The title text comes from the "videoTitle" argument. The back button
 * calls clickListener.onLeftBtnClick, and the download and audio buttons both receive
 * clickListener as their View.OnClickListener. Title and back are visible only in landscape. A
 * single lazily created UnitVideoPresenter backs both initPresenter and getVideoResourceId, and
 * download-state callbacks from UnitVideoContract swap the download icon.
 */
package com.huawei.common.library.videoplayer.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.huawei.common.base.R
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.videoplayer.contract.UnitVideoContract
import com.huawei.common.library.videoplayer.presenter.EdxVideoPresenter
import com.huawei.common.library.videoplayer.presenter.UnitVideoPresenter
import com.huawei.common.utils.image.GlideUtils
import com.huawei.common.utils.other.ToastUtils

open class UnitVideoFragment : EdxVideoFragment(),
    UnitVideoContract {
    /**
     * Being lazy means initPresenter and getVideoResourceId always share this same instance.
     */
    private val mPresenter: UnitVideoPresenter by lazy { UnitVideoPresenter(this)  }

    /**
     * Only read in initViews, so enableAudio must be called before the view is created for the
     * audio button to appear.
     */
    private var enableAudio : Boolean = false
    override fun initViews(view: View) {
        super.initViews(view)
        // Keeps the custom title bar from being hidden along with the other media controls.
        videoView?.mediaControlView?.setAlwaysShowTitle(true)

        val mVideoTitle = arguments?.getString("videoTitle")

        val mTitle = unitTopBar.findViewById<TextView>(R.id.title)
        // 视频标题
        mTitle?.text = mVideoTitle

        //返回键
        val mBackView = unitTopBar.findViewById<ImageView>(R.id.back)
        mBackView?.setOnClickListener { v ->
            clickListener?.onLeftBtnClick(v)
        }

        //下载键
        val downLoadView = unitTopBar.findViewById<ImageView>(R.id.iv_download)
        // When clickListener is null, null is passed here and the button gets no click handler.
        downLoadView?.setOnClickListener(clickListener?.let {it as View.OnClickListener})

        //音频键
        val audioView = unitTopBar.findViewById<ImageView>(R.id.iv_audio)
        audioView?.setOnClickListener(clickListener?.let {it as View.OnClickListener})
        if(enableAudio){
            val audioView = unitTopBar.findViewById<ImageView>(R.id.iv_audio)
            audioView?.visibility = View.VISIBLE
        }

        videoView?.setCustomTitle(unitTopBar)
    }

    fun enableAudio(enable : Boolean){
        this.enableAudio = enable
    }

    override fun setVideoViewLandScape() {
        super.setVideoViewLandScape()
        setTopVisibility(View.VISIBLE)
    }

    override fun setVideoViewPortrait() {
        super.setVideoViewPortrait()
        setTopVisibility(View.GONE)
    }

    /**
     * Only the title and back button are toggled; the download and audio buttons keep their
     * visibility.
     */
    protected open fun setTopVisibility(visibility: Int) {
        unitTopBar.findViewById<TextView>(R.id.title)?.visibility = visibility
        unitTopBar.findViewById<ImageView>(R.id.back)?.visibility = visibility

    }

    override fun initPresenter(): EdxVideoPresenter {
        return mPresenter
    }

    /**
     * 根据下载状态更新下载图标
     *
     * @param state 下载状态
     */
    override fun updateDownloadState(state: Int) {
        when (state) {
            // Not started and waiting share the plain icon, downloading shows an animated gif, and
            // done shows the finished icon; any other state leaves the icon unchanged.
            DownloadHelper.STATE_NOT, DownloadHelper.STATE_WAITING -> unitTopBar.findViewById<ImageView>(R.id.iv_download).setImageResource(R.drawable.ic_down)
            DownloadHelper.STATE_ING -> GlideUtils.loadSimpleGif(context, R.drawable.ic_downloading, unitTopBar.findViewById(R.id.iv_download))
            DownloadHelper.STATE_DONE -> unitTopBar.findViewById<ImageView>(R.id.iv_download).setImageResource(R.drawable.ic_downfinish)
        }
    }

    override fun showDownloadSuccess() {
        ToastUtils.toastShort(context, R.string.video_downoad_success)
    }

    fun getVideoResourceId(): String {
        // Returns an empty string when the presenter has no resource id.
        return mPresenter.videoResourceId ?: ""
    }

    /**
     * Inflated without a parent on first access, which is in initViews, and then reused by every
     * later lookup.
     */
    protected val unitTopBar: View by lazy { View.inflate(context, R.layout.top_bar_unit, null) }


    companion object {

        fun newInstance(bundle: Bundle): UnitVideoFragment {
            val fragment = UnitVideoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
