/*
 * A draggable floating window that shows the shared ExoPlayer from ExoVideoManager.
 * setWindowManager and setLayoutParams must be called before show. show attaches the view and
 * binds the player, and hide unbinds it and detaches the view. Dragging changes the stored params
 * in place and pushes them to the window manager.
 */
package com.huawei.common.library.videoplayer.window

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.manager.ExoVideoManager

/**
 *
 * desc  : 悬浮窗口
 */
class PlayerWindowView : FrameLayout {
    private var wm: WindowManager? = null
    private var params: WindowManager.LayoutParams? = null

    private var playerView: PlayerView? = null
    private var closeBtn: View? = null

    private var lastX = 0f
    private var lastY = 0f


    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.window_player, this)
        playerView = findViewById(R.id.player_view)
        closeBtn = findViewById(R.id.close_btn)
        closeBtn?.setOnClickListener {
            hide()
            // Closing also releases all videos in ExoVideoManager.
            ExoVideoManager.getInstance().releaseAllVideos()
        }
    }

    /**
     * Raw screen coordinates keep the delta unaffected by the window itself moving. Calling super
     * afterwards lets the player controls and close button still receive the events.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.rawX
                lastY = ev.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val dx: Float = ev.rawX - lastX
                val dy: Float = ev.rawY - lastY
                wm?.let {
                    params?.let {
                        it.x += dx.toInt()
                        // With BOTTOM gravity y counts upward from the bottom edge. A finger
                        // moving down 30 px gives dy 30 and lowers y by 30, so the window moves
                        // down.
                        it.y -= dy.toInt()
                    }
                    it.updateViewLayout(this, params)
                }
                lastX = ev.rawX
                lastY = ev.rawY
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    fun setWindowManager(windowManager: WindowManager?) {
        wm = windowManager
    }

    /**
     * Only stores the window params. Typed WindowManager.LayoutParams, this overload is chosen
     * over View.setLayoutParams and leaves the view's own layout untouched.
     */
    fun setLayoutParams(params: WindowManager.LayoutParams) {
        this.params = params
    }

    fun show() {
        if(isAttachedToWindow.not()) {
            wm?.addView(this, params)
            val playerManager = ExoVideoManager.getInstance().playManager
            val exoPlayer = playerManager?.getExoPlayer()
            exoPlayer?.let {
                playerView?.player = exoPlayer
            }
        }
    }

    fun hide() {
        if(isAttachedToWindow) {
            playerView?.player = null
            wm?.removeView(this)
        }
    }
}
