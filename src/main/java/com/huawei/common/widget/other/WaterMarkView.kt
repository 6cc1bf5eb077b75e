/*
 * Draws a faint, rotated watermark as a Drawable. The labels repeat left to right along rows
 * spaced down the bounds, on a canvas rotated by degrees around its origin. All text shares one
 * Paint, whose alpha setAlpha replaces, and the background color is filled before rotating.
 */
package com.huawei.common.widget.other

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.huawei.common.utils.dp
import com.huawei.common.utils.sp

/**
 * 水印
 */
class WaterMarkView(val context: Context, val labels: Array<out String>) : Drawable() {
    private val defaultTextColor = Color.parseColor("#333333")
    private val defaultDegrees = -30f
    private val defaultTextSize = 14f
    private val paint = Paint()
    private var defaultBgColor: Int = Color.TRANSPARENT
    private var backgroundColor: Int = defaultBgColor
    var degrees: Float = defaultDegrees

    init {
        paint.isAntiAlias = true
        paint.color = defaultTextColor
        // Alpha is set after the color because assigning a color also sets the paint's alpha from
        // it, and the reverse order would leave the text opaque.
        paint.alpha = 11
        paint.textSize = defaultTextSize.sp
    }

    override fun draw(canvas: Canvas) {
        val w = bounds.right
        val h = bounds.bottom
        canvas.drawColor(backgroundColor)
        canvas.save()
        canvas.rotate(degrees)
        val spacesX = 20.dp
        val spacesY = 90f.dp
        var yPosition = (-30).dp
        while (yPosition <= h) {
            // Example: with bounds 1000 px high, each row starts at x = -580 and runs until x
            // reaches the right edge.
            var xPosition: Float = (h * -0.58).toFloat()  // canvas 旋转后左侧会露出空白，起点设为高度的负倍数
            while (xPosition < w) {
                labels.forEachIndexed { i, _ ->
                    canvas.drawText(labels[i], xPosition, yPosition.toFloat(), paint)
                    xPosition += spacesX + paint.measureText(labels[i])
                }
            }
            yPosition += spacesY.toInt()
        }
        canvas.restore()
    }

    override fun getOpacity(): Int {
        return 0
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }
}
