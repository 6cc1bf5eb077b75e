/*
 * Adapts an inherited video player fragment for a micro-course screen. A host-supplied
 * IMicroPlayControl decides previous/next navigation and keeps a portrait full-screen flag, and an
 * ITitleViewToggle follows the media controls' visibility. The rotate and full-screen buttons
 * choose between landscape, portrait full-screen and plain portrait from the player's landscape
 * state and that flag. The setVideoViewPortrait/LandScape overrides then set the button icons to
 * match. Back presses leave portrait full-screen before reaching the base handling, and
 * setVideoControlStatus must be called before initViews runs, because the first/last flags are
 * only pushed to the play controls there.
 */
package com.ralmeren.mcourse.views.microcourse.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View

import com.huawei.common.library.videoplayer.fragment.EdxVideoFragment
import com.huawei.common.library.videoplayer.listener.IControlViewListener
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.microcourse.contract.IMicroPlayControl
import com.ralmeren.mcourse.views.microcourse.contract.ITitleViewToggle

class MicroVideoFragment : EdxVideoFragment() {

    /**
     * Both hosts are nullable. With microPlayControl null, previous/next do nothing, the
     * full-screen button does nothing outside landscape, and back goes straight to the base class.
     */
    var microPlayControl: IMicroPlayControl? = null
    var titleViewToggle: ITitleViewToggle? = null
    private var isFirst: Boolean = false
    private var isLast: Boolean = false

    override fun getLayoutResId(): Int = R.layout.fragment_base_video

    override fun initViews(view: View) {
        super.initViews(view)

        videoView?.setAllowControlView(true)

        videoView?.mediaControlView?.setNotShowTitle(true)

        videoView?.playControlView?.setIsFirstVideo(isFirst)
        videoView?.playControlView?.setIsLastVideo(isLast)
    }

    override fun initListener() {
        super.initListener()

        // In landscape, the rotate button returns to portrait but marks portrait full-screen, so
        // the video stays enlarged; otherwise it goes to landscape.
        videoView?.mediaControlView?.exoRotate?.setOnClickListener {
            if (videoView?.isLandScape ?: false) {
                rotateToPortrait()
            }else {
                enterLandscape()
            }
        }

        // The full-screen button cycles states: landscape goes to plain portrait, portrait
        // full-screen exits to normal portrait, and normal portrait goes to landscape.
        videoView?.mediaControlView?.exoFullScreen?.setOnClickListener {
            if (videoView?.isLandScape ?: false) {
                enterPortrait()
            }else if (microPlayControl != null) {
                if (microPlayControl?.isPortraitFullScreen() == true) {
                    exitPortraitFullScreen()
                }else {
                    enterLandscape()
                }
            }
        }

        videoView?.playControlView?.setControlListener(object : IControlViewListener {
            override fun onPreviousClick() {
                this@MicroVideoFragment.onPreviousClick()
            }

            override fun onNextClick() {
                this@MicroVideoFragment.onNextClick()
            }

            override fun onPlayOrPauseClick() {
                videoView?.clickStartIcon()
            }

        })
    }

    override fun onMediaControlShow() {
        super.onMediaControlShow()
        titleViewToggle?.setTitleStatus(View.VISIBLE)
    }

    override fun onMediaControlHide() {
        super.onMediaControlHide()
        titleViewToggle?.setTitleStatus(View.GONE)
    }

    private fun onPreviousClick() {
        if (microPlayControl != null) {
            // The availability check comes first, so at the start of the list a toast is shown
            // instead of asking the host to play.
            if (!microPlayControl!!.hasPrevResource()) {
                ToastUtils.toastShort(context, resources.getString(R.string.is_first_courseware))
                return
            }

            microPlayControl?.playPrevResource()
        }
    }

    private fun onNextClick() {
        if (microPlayControl != null) {
            if (!microPlayControl!!.hasNextResource()) {
                ToastUtils.toastShort(context, resources.getString(R.string.is_last_courseware))
                return
            }

            microPlayControl?.playNextResource()
        }
    }

    private fun rotateToPortrait() {
        // The flag is set before forcePortrait so that setVideoViewPortrait reads the new value
        // when it runs.
        microPlayControl?.setIsPortraitFullScreen(true)
        forcePortrait()
    }

    /**
     * Leaves portrait full-screen without forcing an orientation. It hides the rotate button,
     * exits full screen in the control view, clears the flag and asks the host to update its
     * layout for portrait.
     */
    private fun exitPortraitFullScreen() {
        videoView?.mediaControlView?.setRotateVisible(View.GONE)
        videoView?.mediaControlView?.exitFullScreen()

        microPlayControl?.setIsPortraitFullScreen(false)
        microPlayControl?.updateUIForOrientation(Configuration.ORIENTATION_PORTRAIT)
    }

    private fun enterPortrait() {
        microPlayControl?.setIsPortraitFullScreen(false)

        forcePortrait()
    }

    private fun enterLandscape() {
        forceLandscape()
    }

    /**
     * With a host, the icons follow the flag. In portrait full-screen the rotate button is shown
     * and the full-screen drawable is set true; otherwise rotate is hidden and both drawables are
     * reversed. Without a host only the base work runs.
     */
    override fun setVideoViewPortrait() {
        super.setVideoViewPortrait()
        if (microPlayControl != null) {
            if (microPlayControl?.isPortraitFullScreen() == true) {
                videoView?.mediaControlView?.setRotateVisible(View.VISIBLE)
                videoView?.mediaControlView?.updateRotateDrawable(false)
                videoView?.mediaControlView?.updateFullScreenDrawable(true)
            }else {
                videoView?.mediaControlView?.setRotateVisible(View.GONE)
                videoView?.mediaControlView?.updateRotateDrawable(true)
                videoView?.mediaControlView?.updateFullScreenDrawable(false)
            }
        }
    }

    override fun setVideoViewLandScape() {
        super.setVideoViewLandScape()
        videoView?.mediaControlView?.setRotateVisible(View.VISIBLE)
        videoView?.mediaControlView?.updateRotateDrawable(false)
    }

    /**
     * The flags are only stored here; initViews passes them to the play controls.
     */
    fun setVideoControlStatus(first: Boolean, last: Boolean) {
        this.isFirst = first
        this.isLast = last
    }

    override fun onBackPressed(): Boolean {
        if (microPlayControl == null) {
            return super.onBackPressed()
        }

        // Orientation is judged from display metrics. For example, 1080x1920 counts as portrait,
        // so back exits portrait full-screen and returns false; 1920x1080 falls through to the
        // base handling.
        if (microPlayControl?.isPortraitFullScreen() == true) {
            var isLandscape = false
            if (activity != null) {
                val displayMetrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                isLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels
            }
            if (!isLandscape) {
                exitPortraitFullScreen()
                return false
            }
        }
        return super.onBackPressed()

    }

    companion object {
        /**
         * The given bundle, which may be null, is attached as the fragment's arguments.
         */
        fun newInstance(bundle: Bundle?): MicroVideoFragment {
            val videoFragment = MicroVideoFragment()
            videoFragment.arguments = bundle
            return videoFragment
        }
    }
}
