/*
 * Refresh header that hosts a 40×20 dp BallView centred in it. onStartAnimator runs one endless
 * 750 ms animator from 0 to 1, writes its value into BallView.phase and redraws; onFinish cancels
 * it and resets the phase to 0. BallView draws three balls whose size follows |sin(π(phase −
 * i/3))|, so each ball peaks a third of a cycle after the one before.
 */
package com.huawei.common.widget.load

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.huawei.common.utils.dp
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import kotlin.math.abs
import kotlin.math.sin

/**
 * Pull-to-refresh header: three small balls that pulse in turn while refreshing.
 */
class SmallBallPulseHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : InternalAbstract(context, attrs, defStyleAttr), RefreshHeader {

    private val ballView = BallView(context)
    private var mAnimator: ValueAnimator? = null

    init {
        minimumHeight = 60.dp
        val params = RelativeLayout.LayoutParams(40.dp, 20.dp)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        ballView.layoutParams = params
        addView(ballView)
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Repeated start calls while the animation runs keep the existing animator rather than
        // stacking another.
        if (mAnimator?.isRunning == true) {
            return
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 750
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                ballView.phase = it.animatedValue as Float
                ballView.invalidate()
            }
            start()
        }
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        mAnimator?.cancel()
        mAnimator = null
        ballView.phase = 0f
        ballView.invalidate()
        return 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // mAnimator is cancelled but kept, so isRunning is false and the next onStartAnimator
        // builds a new one.
        mAnimator?.cancel()
    }

    private class BallView(context: Context) : View(context) {
        var phase = 0f
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x1E, 0x88, 0xE5) }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val cell = width / 3f
            // The largest radius is 80% of half the smaller of cell width and height. At 40×20 dp
            // the cell is about 13.3 dp, giving about 5.3 dp.
            val maxRadius = minOf(cell, height.toFloat()) / 2f * 0.8f
            for (i in 0 until 3) {
                val t = phase - i / 3f
                // Scale runs from 0.5 to 1. |sin(πt)| repeats every 1.0, matching the 0..1
                // animator, so the loop wraps without a jump. At phase 0, ball 0 gets 0.5 and ball
                // 1 gets about 0.93.
                val scale = 0.5f + 0.5f * abs(sin(Math.PI * t)).toFloat()
                canvas.drawCircle(cell * i + cell / 2f, height / 2f, maxRadius * scale, paint)
            }
        }
    }
}
