/*
 * Draws a rounded rectangle of 1 dp stroke with 4 dp corners along the view's edges, then lets
 * TextView draw the text over it. Until setStrokeColor is called, each draw copies the current
 * text colour, so the outline follows state-driven text colour changes.
 */
package com.huawei.common.widget.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn inside a rounded outline; the outline takes the text colour until
 * {@link #setStrokeColor} sets its own.
 */
public class BorderTextView extends AppCompatTextView {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float strokeWidth;
    private final float cornerRadius;
    /**
     * Once set, it stays true; nothing returns the outline to following the text colour.
     */
    private boolean strokeColorSet;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dp sizes are converted to pixels once, at construction.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeColor(int color) {
        strokeColorSet = true;
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!strokeColorSet) {
            strokePaint.setColor(getCurrentTextColor());
        }
        float half = strokeWidth / 2f;
        // A stroke is centred on its path, so the rectangle is inset by half its width. Otherwise
        // the outer half would be cut off at the view edges, e.g. a 3 px stroke starts at 1.5.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        // Called after the outline so the text paints on top of it.
        super.onDraw(canvas);
    }
}
