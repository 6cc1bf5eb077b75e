/*
 * Shows a speed picker with five radio buttons and a switch. It fades in and hides itself after
 * IView.DURATION_SHOW unless shown again. multiples and ids are parallel arrays, so index i pairs
 * a rate with a button: a click maps a button id to its rate, and setSpeed maps a rate back to a
 * button. The auto-hide chain runs from the end of the fade-in through runnable, which sends
 * MSG_NOTIFY to hideHandler, which calls hideRootView. cancel stops both the animation and the
 * queued runnable, and it runs on every show, hide and detach.
 */
package com.huawei.common.library.videoplayer.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.Guideline

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.contract.IView
import com.huawei.common.library.videoplayer.utils.VideoSpeedManager
import com.huawei.common.utils.getDp
import com.huawei.common.widget.other.SwitchButton

import java.lang.ref.WeakReference

/**
 * 功能描述: 倍速设置视图
 */
class SpeedView : FrameLayout, IView {

    companion object {
        /**
         * Appended to the rate to build the label for onSpeedSelect, e.g. 1.0f becomes "1.0X" and
         * 1.25f becomes "1.25X".
         */
        private const val speedXChart = "X"
    }

    // 是否添加
    private var isViewAdded = false

    // 倍速监听
    var onSpeedSelect: ((multiple: Float, multipleDesc: String) -> Unit)? = null

    //  调用SwitchButton的监听
    var speedSwitchListener: ((switchButton: View, slide: Boolean) -> Unit)? = null

    // 倍速倍率，和ids的size相同
    private val multiples = FloatArray(5)

    // 按钮id列表，和multiples顺序一致
    private val ids = IntArray(5)

    // 延迟隐藏视图
    internal val hideHandler by lazy {
        // The no-argument Handler binds to the looper of the thread that first reads this lazy
        // property.
        HideHandler(WeakReference(this))
    }

    // 延迟隐藏视图的消息
    private val runnable by lazy {
        // A single shared instance, so removeCallbacks in cancel can find and drop the exact
        // callback that postDelayed queued.
        Runnable { hideHandler.sendEmptyMessage(IView.MSG_NOTIFY) }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // The layout must exist before the buttons are looked up. initSpeedData must run before
        // initListener, because the listener loop iterates ids.
        LayoutInflater.from(context).inflate(R.layout.layout_speed_setting, this)
        initSpeedData()
        initListener()
        // Starts hidden; showRootView fades it in.
        visibility = View.GONE

        // speedSwitchListener is still null during construction, so even if restoring the saved
        // switch state fires the change callback, no caller is notified.
        setSpeedSwitch(VideoSpeedManager.getSpeedSwitch(context))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animation and the queued hide, so neither acts on the view after it leaves the
        // window.
        cancel()
    }

    private fun cancel() {
        animate().cancel()
        hideHandler.removeCallbacks(runnable)
    }

    /**
     * Full screen pins the guidelines at 20% and 80% of the width. Otherwise the percent is reset
     * to -1 so the fixed 25dp begin and end offsets take effect.
     */
    fun updateGuideLine(isFullscreen: Boolean) {
        if (isFullscreen) {
            findViewById<Guideline>(R.id.guideline_left)?.setGuidelinePercent(0.2f)
            findViewById<Guideline>(R.id.guideline_right)?.setGuidelinePercent(0.8f)
        } else {
            findViewById<Guideline>(R.id.guideline_left)?.setGuidelinePercent(-1.0f)
            findViewById<Guideline>(R.id.guideline_right)?.setGuidelinePercent(-1.0f)
            findViewById<Guideline>(R.id.guideline_left)?.setGuidelineBegin(25.getDp())
            findViewById<Guideline>(R.id.guideline_right)?.setGuidelineEnd(25.getDp())
        }
    }

    // 监听
    private fun initListener() {
        ids.forEach { radioButtonId ->
            findViewById<RadioButton>(radioButtonId)?.setOnClickListener {
                // it is the clicked button, so its id maps back to the shared index; e.g.
                // rb_speed_4 gives index 3 and rate 1.5f.
                val multiple = multiples[it.id.findPositionWithResId()]
                val multipleDesc = multiple.toString() + speedXChart
                onSpeedSelect?.invoke(multiple, multipleDesc)
            }
        }

        findViewById<SwitchButton>(R.id.switch_btn).setOnCheckedChangeListener { view, isChecked ->
            speedSwitchListener?.invoke(view, isChecked)
        }
    }

    // 初始化多倍速和按钮id，两者对应
    private fun initSpeedData() {
        with(multiples) {
            set(0, 0.75f)
            set(1, 1.0f)
            set(2, 1.25f)
            set(3, 1.5f)
            set(4, 2.0f)
        }

        with(ids) {
            set(0, R.id.rb_speed_1)
            set(1, R.id.rb_speed_2)
            set(2, R.id.rb_speed_3)
            set(3, R.id.rb_speed_4)
            set(4, R.id.rb_speed_5)
        }
    }

    // 设置开关
    fun setSpeedSwitch(open: Boolean) {
        findViewById<SwitchButton>(R.id.switch_btn).isChecked = open
    }

    // 设置当前的速率值
    fun setSpeed(speed: Float) {
        val speedLevel = findSpeedLevelWithLevel(speed)
        // findSpeedLevelWithLevel returns 0 for a rate not in multiples, so such a rate checks
        // rb_speed_1.
        if (speedLevel in 0 until multiples.size) {
            findViewById<RadioGroup>(R.id.rgp_multiple_speed)?.clearCheck()
            findViewById<RadioGroup>(R.id.rgp_multiple_speed)?.check(ids[speedLevel])
        }
    }

    // 找到speed对应的多倍速的位置
    private fun findSpeedLevelWithLevel(speed: Float): Int {
        val count = multiples.size
        repeat(count) {
            // Uses exact float equality: 1.25f matches index 2, while a computed 1.2499f matches
            // nothing and yields 0.
            if (multiples[it] == speed) {
                return it
            }
        }
        return 0
    }

    // 找到ResourceId对应的多倍速的位置
    private fun Int.findPositionWithResId(): Int {
        val count = ids.size
        repeat(count) {
            // An id not found in ids also yields index 0.
            if (ids[it] == this) {
                return it
            }
        }
        return 0
    }

    override fun isAdd(): Boolean {
        return isViewAdded
    }

    override fun getView(): View {
        isViewAdded = true
        return this
    }

    override fun getViewLayoutParams(): RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ).also {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    override fun showRootView() {
        cancel()
        // Resetting alpha to 0 makes every show fade in from invisible, even if a hide was
        // mid-fade.
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(IView.DURATION_ANIMATOR).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // The timer starts only after the fade-in ends, so the view stays fully visible
                // for DURATION_SHOW.
                hideHandler.postDelayed(runnable, IView.DURATION_SHOW)
            }
        })
    }

    override fun hideRootView() {
        // Drops any pending auto-hide, so a manual hide and the timer do not both run.
        cancel()
        animate().alpha(0f).setDuration(IView.DURATION_ANIMATOR).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Set to GONE only after the fade so the fade is seen; alpha stays 0 until the
                // next showRootView.
                visibility = View.GONE
            }
        })
    }

    /**
     * Holds the view weakly, so a queued delayed message does not keep a detached view alive. Only
     * what == MSG_NOTIFY triggers a hide.
     */
    class HideHandler(private val weak: WeakReference<SpeedView>) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == IView.MSG_NOTIFY) {
                // The reference is null once the view has been collected, and the message is then
                // ignored.
                weak.get()?.hideRootView()
            }
        }
    }
}
