/*
 * Video fragment that uses the shared base video layout and replaces the player's title area with
 * a playback top bar. The title comes from the "videoTitle" argument. Clicks on the back icon and
 * on the playback title are forwarded to the base class's click listener as left and right button
 * clicks.
 */
package org.soltenex.mobile.view.business.live.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.huawei.common.library.videoplayer.fragment.EdxVideoFragment
import org.soltenex.mobile.R

class PlaybackFragment : EdxVideoFragment() {

    /**
     * The bar is inflated once, on first access in initViews, without a parent, so it can be
     * handed to setCustomTitle.
     */
    private val playbackTopBar: View by lazy { View.inflate(context, R.layout.top_bar_playback, null) }

    companion object {
        fun newInstance(bundle:Bundle):PlaybackFragment {
            val playbackFragment = PlaybackFragment()
            playbackFragment.arguments = bundle
            return playbackFragment
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_base_video
    }

    override fun initViews(view: View) {
        super.initViews(view)
        val videoTitle: String? = arguments?.getString("videoTitle")
        playbackTopBar.findViewById<TextView>(R.id.title)?.text = videoTitle
        // The safe calls make clicks do nothing while no listener is set, and skip wiring when the
        // layout lacks the view.
        playbackTopBar.findViewById<ImageView>(R.id.back)?.setOnClickListener { clickListener?.onLeftBtnClick(it) }
        playbackTopBar.findViewById<TextView>(R.id.playback_title)?.setOnClickListener { clickListener?.onRightBtnClick(it) }
        videoView?.setCustomTitle(playbackTopBar)
    }
}
