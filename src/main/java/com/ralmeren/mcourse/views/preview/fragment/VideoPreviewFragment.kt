/*
 * Video player fragment for previews that puts a custom top bar in place of the player's title.
 * The bar shows the video title from the arguments and forwards back and preview-title taps to the
 * inherited click listener.
 */
package com.ralmeren.mcourse.views.preview.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.huawei.common.library.videoplayer.fragment.EdxVideoFragment
import com.ralmeren.mcourse.R

class VideoPreviewFragment : EdxVideoFragment() {

    companion object {
        /**
         * The bundle's videoTitle string becomes the title shown in the top bar.
         */
        fun newInstance(bundle: Bundle): EdxVideoFragment {
            val fragment = VideoPreviewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Inflated lazily on first use in initViews, after the fragment has a context.
     */
    private val previewTopBar: View by lazy { View.inflate(context, R.layout.top_bar_preview, null) }

    override fun initViews(view: View) {
        super.initViews(view)
        val videoTitle = arguments?.getString("videoTitle")
        previewTopBar.findViewById<TextView>(R.id.title)?.text = videoTitle
        previewTopBar.findViewById<ImageView>(R.id.back)?.setOnClickListener {
            clickListener?.onLeftBtnClick(it)
        }
        previewTopBar.findViewById<TextView>(R.id.preview_title)?.setOnClickListener {
            clickListener?.onRightBtnClick(it)
        }
        videoView?.setCustomTitle(previewTopBar)
    }
    fun getVideoHeight(): Int {
        return mVideoHeight
    }
}
