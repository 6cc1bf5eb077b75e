/*
 * Fills its container with a black screen that shows one centred white message. The view is built
 * in code without a layout file, and the fragment keeps no state and reads no arguments.
 */
package com.huawei.common.business.dashboard.videohome.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.huawei.common.base.R

/**
 * Takes the player's place when the chosen block is not a video this screen can play.
 */
class UnSupportBlockFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            // MATCH_PARENT in both directions, so the black area covers all the space the player
            // would have taken.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            setTextColor(Color.WHITE)
            setText(R.string.video_home_unsupported_block)
        }
    }
}
