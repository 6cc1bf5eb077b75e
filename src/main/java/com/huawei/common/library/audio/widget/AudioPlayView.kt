/*
 * Draws a bar-style playing indicator. While playing is true, each frame draws evenly spaced bars
 * of random height centered on the vertical axis, skipping a central gap hiddenSpace wide. Bar
 * width, spacing, gap, color and redraw interval come from styled attributes, with defaults of
 * dp_4, dp_2, 0, white and 300 ms.
 */
package com.huawei.common.library.audio.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.huawei.common.base.R

class AudioPlayView : View {

    constructor(ctx: Context) : this(ctx, null)
    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        val defaultBarWidth = ctx.resources.getDimension(R.dimen.dp_4)
        val defaultBarSpace = ctx.resources.getDimension(R.dimen.dp_2)

        var typeArray = ctx.obtainStyledAttributes(attrs, R.styleable.AudioPlayView)
        barWidth = typeArray.getDimension(R.styleable.AudioPlayView_barWidth, defaultBarWidth)
        barSpace = typeArray.getDimension(R.styleable.AudioPlayView_barSpace, defaultBarSpace)
        hiddenSpace = typeArray.getDimension(R.styleable.AudioPlayView_hiddenSpace, 0f)
        barColor = typeArray.getColor(R.styleable.AudioPlayView_barColor, Color.WHITE)
        updateMilliseconds = typeArray.getInt(R.styleable.AudioPlayView_updateMilliseconds, 300)
        typeArray.recycle()
    }


    private var barWidth = 0f
    private var barSpace = 0f
    private var hiddenSpace = 0f

    private var barColor = 0
    private var updateMilliseconds = 0

    /**
     * 是否在播放,播放时才会有动画
     */
    var playing = false
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (playing) {
            paint.color = barColor
            // Rounds width divided by the bar pitch to the nearest whole number. For example,
            // width 100, bar 4 and space 2 gives 16.67 + 0.5, so 17 bars at x = 0, 6, …, 96.
            val num = (width / (barWidth + barSpace) + 0.5f).toInt()
            val h1 = (width - hiddenSpace) / 2f //隐藏 [h1,h2]
            val h2 = (width + hiddenSpace) / 2f
            for (i in 0 until num) {
                val x = (barWidth + barSpace) * i
                // Bars whose left edge lies strictly between h1 and h2 are skipped; with
                // hiddenSpace 0, h1 equals h2 and no bar is skipped.
                if (x <= h1 || x >= h2) {
                    val h = height * Math.random().toFloat()
                    canvas?.drawRect(x, (height - h) / 2f, x + barWidth, (height + h) / 2f, paint)
                }
            }
        }
        // Schedules the next frame even when not playing, so the view keeps redrawing every
        // updateMilliseconds and picks up a change to playing, which triggers no redraw of its
        // own.
        postInvalidateDelayed(updateMilliseconds.toLong())
    }

}
