/*
 * Builds the overlay shown when playback finishes, with restart, open-list and back buttons. The
 * constructor inflates the layout, wires each button's click to playEndListener, and starts the
 * view hidden. The host places it through getView and getViewLayoutParams and toggles it with
 * showRootView and hideRootView. enterFullScreen and exitFullScreen show or hide the back button.
 */
package com.huawei.common.library.videoplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.contract.IView
import com.huawei.common.library.videoplayer.listener.IPlayEndListener

/**
 * 功能描述: 播放结束时显示的视图
 */
class PlayEndView : FrameLayout, IView {
    // 是否为全屏
    private var isFullScreen = false
    // 是否添加
    private var isViewAdded = false

    /**
     * Read only when a button is clicked, so it can be assigned after construction; while it is
     * null, clicks do nothing.
     */
    var playEndListener: IPlayEndListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // Inflating into this makes the layout's views children of this FrameLayout, so inflation
        // must come before initListener and the full-screen methods look them up by id.
        LayoutInflater.from(context).inflate(R.layout.layout_video_play_end_view, this)
        initListener()
        hideRootView()
    }

    // 监听
    private fun initListener() {
        // 点击重新播放
        findViewById<TextView>(R.id.tvw_restart)?.setOnClickListener {
            playEndListener?.onRePlayClick()
        }

        // 点击打开列表
        findViewById<AppCompatTextView>(R.id.tvw_open_video_list)?.setOnClickListener {
            playEndListener?.onStartVideoListClick()
        }

        // 返回按钮
        findViewById<ImageView>(R.id.img_back)?.setOnClickListener {
            playEndListener?.onBackClick()
        }

        // 拦截touch事件
        findViewById<ConstraintLayout>(R.id.play_end_root)?.setOnTouchListener { _, _ ->
            // 吃掉touch事件
            true
        }
    }

    override fun showRootView() {
        this.visibility = View.VISIBLE
    }

    override fun hideRootView() {
        this.visibility = View.GONE
    }

    override fun isAdd(): Boolean {
        return isViewAdded
    }

    /**
     * Handing out the view counts as adding it: isAdd reports true from the first call onward,
     * whether or not the caller attaches it.
     */
    override fun getView(): View {
        isViewAdded = true
        return this
    }

    /**
     * A new params object is built on each call, sized to fill a RelativeLayout parent.
     */
    override fun getViewLayoutParams(): RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ).also {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    fun enterFullScreen() {
        isFullScreen = true
        // The back button is visible only in full screen; exitFullScreen hides it again.
        findViewById<ImageView>(R.id.img_back).visibility = View.VISIBLE
    }

    fun exitFullScreen() {
        isFullScreen = false
        findViewById<ImageView>(R.id.img_back).visibility = View.GONE
    }
}
