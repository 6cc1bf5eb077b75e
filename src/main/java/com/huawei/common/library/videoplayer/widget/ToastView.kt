/*
 * Shows a styled text message that fades in over 500 ms, stays for 3000 ms, then fades out over
 * 500 ms. show starts the sequence, and the fade-in's end listener posts runnable on
 * dismissHandler. The runnable sends message 0, and handling that message calls dismiss. cancel
 * removes the queued runnable and the current animation; it runs on each show and on detach, so
 * showing a new message restarts the timing.
 */
package com.huawei.common.library.videoplayer.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.huawei.common.base.R
import com.huawei.common.utils.getDp

import java.lang.ref.WeakReference

/**
 * 功能描述: 自定义Toast弹出视图
 */
class ToastView : AppCompatTextView {

    // 延迟隐藏UI
    internal val dismissHandler by lazy {
        DismissHandler(WeakReference(this))
    }

    // 延迟隐藏UI的消息
    private val runnable by lazy {
        // One instance is both posted and removed, so cancel can drop it. The 0 matches the what
        // checked in DismissHandler.
        Runnable { dismissHandler.sendEmptyMessage(0) }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // 设置UI
        with(this) {
            setBackgroundResource(R.drawable.shape_toast_bg_conor)
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            setPadding(15.getDp(), 12.getDp(), 15.getDp(), 12.getDp())
            gravity = Gravity.CENTER
            // Starts hidden until show is called.
            visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancel()
    }

    private fun cancel() {
        animate().cancel()
        dismissHandler.removeCallbacks(runnable)
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun show(stringId: Int) {
        // Calling show again cancels the previous timer, so the new text gets the full 3000 ms.
        this.cancel()
        this.setText(stringId)
        this.alpha = 0f
        this.visibility = View.VISIBLE
        this.animate().alpha(1f).setDuration(500L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                dismissHandler.postDelayed(runnable, 3000L)
            }
        })
    }

    fun dismiss() {
        this.animate().alpha(0f).setDuration(500L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Hidden only after the fade completes; the next show resets alpha to 0.
                this@ToastView.visibility = View.GONE
            }
        })
    }

    class DismissHandler(private val weak: WeakReference<ToastView>) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // The reference is null once the view has been collected, and then nothing
                // happens.
                weak.get()?.dismiss()
            }
        }
    }
}
