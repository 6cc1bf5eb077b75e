/*
 * A SeekBar that draws a progress/total time label centered on its thumb. The max and progress
 * values are read as seconds and formatted with DateUtils.formatElapsedTime on every draw, so
 * callers must keep them in seconds for the label to read correctly. Text color and size come from
 * the ThumbTextSeekBar styled attributes and are applied to the paint once, in the constructor.
 */
package com.huawei.common.library.audio.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.huawei.common.base.R

/**
 * 功能描述：可以在 SeekBar 自己的 thumb 上面有一个显示进度时间的 SeekBar
 */
class AudioTimeSeekBar : SeekBar {

    // SeekBar 自己的 thumb 显示的文字默认颜色值，黑色
    private var thumbTextColor: Int = Color.BLACK

    // SeekBar 显示的文字默认字体大小值，单位 px
    private var thumbTextSize: Int

    private val defaultThumbText = "00:00/00:00"

    /**
     * Used only when attrs is null; when attributes are given, the fallback size is the dp_10
     * dimension instead.
     */
    private val defaultThumbTextSize = 24

    // 计算好的需要在 SeekBar 自己的 thumb 上面显示的文字内容
    private var thumbTextValue: String = defaultThumbText

    private val thumbTextPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The text size is set before attributes are read, so it has a value even when attrs or the
     * context is null.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        thumbTextSize = defaultThumbTextSize
        if (attrs != null) {
            val attributes = context?.obtainStyledAttributes(attrs, R.styleable.ThumbTextSeekBar)
            if (attributes != null) {
                // 读取 SeekBar 自己的 thumb 上面显示的文字的颜色值 thumbTextColor
                thumbTextColor = attributes.getColor(
                    R.styleable.ThumbTextSeekBar_thumbTextColor,
                    ContextCompat.getColor(context!!, R.color.x333333)
                )
                // 读取 SeekBar 自己的 thumb 上面显示的文字大小 thumbTextSize
                thumbTextSize = attributes.getDimensionPixelSize(
                    R.styleable.ThumbTextSeekBar_thumbTextSize,
                    context.resources.getDimensionPixelOffset(R.dimen.dp_10)
                )
            }
            attributes?.recycle()
        }
        // 设置 Paint 相关配置信息
        setThumbTextPaint()
    }

    /**
     * Called only from the constructor, so the paint keeps this color, size and centered alignment
     * for the life of the view.
     */
    private fun setThumbTextPaint() {
        thumbTextPaint.textSize = thumbTextSize.toFloat()
        thumbTextPaint.color = thumbTextColor
        thumbTextPaint.textAlign = Paint.Align.CENTER
    }

    private fun getThumbYPosition(): Float {
        val fontMetrics = thumbTextPaint.fontMetrics
        // Offset from the vertical center to the baseline that centers the text box. For example,
        // top -20 and bottom 5 gives 25 / 2 - 5 = 7.5, so the text is drawn at height / 2 + 7.5.
        val baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        return height / 2 + baseline
    }

    @Synchronized
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 计算好需要在 SeekBar 自己的 thumb 上面显示的文字内容
        thumbTextValue = calcThumbTextValue()
        // 计算 SeekBar 自己的 thumb 上面显示的文字位置 (x, y)
        val thumb = thumb
        val thumbWidth: Float
        val thumbLength: Float
        if (thumb != null) {
            // The label's x is the thumb's left bound plus half its intrinsic width plus
            // thumbOffset, which is the thumb's horizontal center; nothing is drawn when no thumb
            // is set.
            thumbWidth = thumb.bounds.left.toFloat()
            thumbLength = thumb.intrinsicWidth / 2f
            val x = thumbWidth + thumbLength + thumbOffset
            val centerY = getThumbYPosition()
            canvas?.drawText(thumbTextValue, x, centerY, thumbTextPaint)
        }
    }

    /**
     * 得到 SeekBar 显示的文本。
     *
     * @return text SeekBar 显示文本
     */
    private fun calcThumbTextValue(): String {
        // Max 和 Progress 属性
        val totalSeconds = max
        // 格式化，控制时间显示格式，比如： 00:00/00:00
        val totalTiming = DateUtils.formatElapsedTime(totalSeconds.toLong())
        // formatElapsedTime gives MM:SS under an hour and H:MM:SS from an hour up. For example,
        // progress 75 with max 3725 gives 01:15/1:02:05.
        val progressTiming = DateUtils.formatElapsedTime(progress.toLong())
        return "$progressTiming/$totalTiming"
    }
}
