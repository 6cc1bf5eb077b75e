/*
 * Replaces a text range with a rounded outline in the given color and draws the same text centered
 * inside it, at the span's own text size. Sizes given in sp and dp are converted to pixels lazily,
 * on first use, from the context's display metrics. The layout calls getSize to reserve width for
 * the range, and draw calls getSize again to place the border's right edge, so the border always
 * matches the reserved width.
 */
package com.ralmeren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import android.util.TypedValue

class BorderBackgroundSpan(
    private val ctx: Context?, private val color: Int,
    radius: Float, strokeWidth: Float, padding: Float, textSize: Float) : ReplacementSpan() {

    private val rect: RectF = RectF()
    private val textSizeSp by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textSize, ctx?.resources?.displayMetrics)
    }
    private val strokeWidthDp by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, strokeWidth, ctx?.resources?.displayMetrics)
    }
    private val paddingDp by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, padding, ctx?.resources?.displayMetrics)
    }
    private val radiusDp by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radius, ctx?.resources?.displayMetrics)
    }
    private val spaceDp by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f, ctx?.resources?.displayMetrics)
    }

    /**
     * Width is the range measured at the span's text size plus padding on each side, so text
     * measuring 40px with 4dp padding at density 2 gives 40 + 8 + 8 = 56. Setting the paint's text
     * size here also changes it for the caller.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        paint.textSize = textSizeSp
        return (paint.measureText(text, start, end) + (paddingDp * 2)).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidthDp
        // The border is inset by the stroke width at each side and by 2dp at top and bottom, so
        // the stroke stays inside the width from getSize and the line's height.
        rect.left = x + strokeWidthDp
        rect.right = x + getSize(paint, text, start, end, paint.fontMetricsInt) - strokeWidthDp
        rect.top = top + spaceDp
        rect.bottom = bottom - spaceDp
        canvas.drawRoundRect(rect, radiusDp, radiusDp, paint)
        // With no text, only the border is drawn.
        text ?: return
        paint.style = Paint.Style.FILL
        paint.textSize = textSizeSp
        paint.textAlign = Paint.Align.CENTER
        // baseline that centers the text vertically inside the border
        val textY = rect.centerY() - (paint.fontMetrics.top + paint.fontMetrics.bottom) / 2
        canvas.drawText(text, start, end, rect.centerX(), textY, paint)
    }

}
