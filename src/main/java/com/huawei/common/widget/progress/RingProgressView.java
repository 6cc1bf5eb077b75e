/*
 * Circular progress ring drawn as a full background circle with a colored arc over it, starting at
 * the top and going clockwise. Range, progress, both colors and stroke width come from XML
 * attributes with defaults and can be changed by setters, each of which redraws. setProgress
 * clamps to the min..max range, while the arc's sweep is progress as a share of max.
 */
package com.huawei.common.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.huawei.common.base.R;

public class RingProgressView extends View {

    @ColorInt
    private static final int PROGRESS_BACKGROUND = Color.parseColor("#EEEEEE");
    @ColorInt
    private static final int PROGRESS_TINT = Color.parseColor("#F36F64");

    /**
     * Default range 0..100 when the rpv_max and rpv_min attributes are absent.
     */
    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_MIN = 0;

    private int max;
    private int min;
    private int progress;

    @ColorInt
    private int progressBackground;

    @ColorInt
    private int progressTint;

    /**
     * Stroke width in pixels; 16 when the attribute is absent.
     */
    private float ringWidth;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw so onDraw allocates no rectangle.
     */
    private final RectF rectF;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Round caps give the progress arc rounded ends; stroke style draws outlines only, which
        // makes a ring.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        rectF = new RectF();

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.RingProgressView);
        max = typedArray.getInt(R.styleable.RingProgressView_rpv_max, PROGRESS_MAX);
        min = typedArray.getInt(R.styleable.RingProgressView_rpv_min, PROGRESS_MIN);
        progress = typedArray.getInt(R.styleable.RingProgressView_rpv_progress, PROGRESS_MIN);
        progressBackground = typedArray.getColor(
                R.styleable.RingProgressView_rpv_progressBackground, PROGRESS_BACKGROUND);
        progressTint = typedArray.getColor(
                R.styleable.RingProgressView_rpv_progressTint, PROGRESS_TINT);
        ringWidth = typedArray.getDimension(R.styleable.RingProgressView_cpv_ringWidth, 16.0f);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width should equal to Height, find the min value to steup the circle
        int minSize;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Content size after padding; the ring uses the smaller side, so it stays circular in a
        // non-square view and sits at the top-left of the padded area.
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        minSize = Math.min(width, height);

        // Draw the full circle as background for the ring
        paint.setColor(progressBackground);
        paint.setStrokeWidth(ringWidth);
        // Inset by half the stroke so the stroke stays inside the square, e.g. 100x100 with no
        // padding and width 16 gives bounds 8..92.
        rectF.set(paddingLeft + ringWidth / 2f,
                paddingTop + ringWidth / 2f,
                paddingLeft + minSize - ringWidth / 2f,
                paddingTop + minSize - ringWidth / 2f);
        canvas.drawArc(rectF,
                0,
                360,
                false,
                paint);

        // Share of max as a percentage, e.g. progress 25 of max 100 gives 25.
        float percent = progress * 100f / (max * 1.0f);
        if (percent > 0) {
            // Draw your progress
            paint.setColor(progressTint);
            // Starts at -90 degrees, the top of the circle; 25 percent times 3.6 sweeps 90 degrees
            // clockwise.
            canvas.drawArc(rectF,
                    -90,
                    percent * 3.6f,
                    false,
                    paint);
        }

    }

    public void setProgress(int progress) {
        // Clamps to min..max, e.g. 150 with range 0..100 becomes 100.
        this.progress = Math.min(Math.max(progress, min), max);
        invalidate();
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }

    public void setProgressBackground(@ColorInt int progressBackground) {
        this.progressBackground = progressBackground;
        invalidate();
    }

    public void setProgressTint(@ColorInt int progressTint) {
        this.progressTint = progressTint;
        invalidate();
    }

    public void setMax(int max) {
        // A max below min is rejected with IllegalArgumentException.
        if (max < min)
            throw new IllegalArgumentException("max should not be large than min");
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        // A min above max is rejected the same way.
        if (min > max)
            throw new IllegalArgumentException("min should not be smaller than max");
        this.min = min;
        invalidate();
    }
}
