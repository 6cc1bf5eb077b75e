/*
 * Keeps max and progress in range through the IProgress setters, each of which redraws. onDraw
 * fills the padded area with the track as a pill (corner radius half the height), then draws the
 * same shape cut to progress/max of the width.
 */
package com.huawei.common.widget.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with round ends: a light track and a coloured part for the progress.
 */
public class CornerProgressBar extends View implements IProgress {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * setMax keeps this at 1 or more, so the division in onDraw never divides by zero.
     */
    private int max = 100;
    private int progress;

    public CornerProgressBar(Context context) {
        this(context, null);
    }

    public CornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        progressPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    @Override
    public void setMax(int max) {
        // Zero or negative becomes 1. Lowering max also lowers progress, e.g. progress 80 then
        // setMax(50) leaves 50.
        this.max = max <= 0 ? 1 : max;
        this.progress = Math.min(this.progress, this.max);
        invalidate();
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public void setProgress(int progress) {
        // Clamped to 0..max, e.g. 150 with max 100 gives 100, and -5 gives 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * Colour of the progress part.
     */
    public void setProgressBarTintColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // At 0 only the track is drawn.
        if (progress > 0) {
            // Float arithmetic, e.g. width 200, progress 30, max 100 puts the right edge 60 px
            // past the left padding.
            rect.right = getPaddingLeft() + width * progress / max;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
