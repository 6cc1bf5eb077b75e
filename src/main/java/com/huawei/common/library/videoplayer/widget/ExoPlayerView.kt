/*
 * Wraps ExoPlayer's PlayerView so callers can reveal the artwork view and hide the buffering view.
 * Both views are looked up once at construction, and each call does nothing if the layout lacks
 * that view.
 */
package com.huawei.common.library.videoplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.AttrRes

import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.base.R

class ExoPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {
    private val mArtWorkView: View? = findViewById(R.id.exo_artwork)
    private val mProgressView: View? = findViewById(R.id.exo_buffering)

    fun showArtWorkView() {
        mArtWorkView?.visibility = View.VISIBLE
    }

    /**
     * Returning false declines every touch, so this view consumes no gestures and they pass on to
     * its parent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    fun hideProgressView() {
        mProgressView?.visibility = View.GONE
    }
}
