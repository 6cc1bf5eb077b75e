/*
 * setProgress clamps the value to 0..100 and redraws. onDraw fits a square centred in the view,
 * draws a 1.5 dp ring inside it, then a filled wedge inset further, so a gap separates the wedge
 * from the ring.
 */
package com.huawei.common.widget.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Progress as a pie: a ring outline and a filled sector of progress/100 of the circle.
 */
public class PieProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public PieProgressView(Context context) {
        this(context, null);
    }

    public PieProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = Color.rgb(0x1E, 0x88, 0xE5);
        ringPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                getResources().getDisplayMetrics()));
        piePaint.setColor(color);
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The square's side is the shorter view side, centred, e.g. 100×60 gives size 60 with left
        // 20 and top 0.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // Inset by a full stroke width, so the ring lies wholly inside the square.
        rect.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        canvas.drawOval(rect, ringPaint);
        float inset = stroke * 2;
        // A further two strokes of inset leaves a visible gap between the ring and the wedge.
        rect.inset(inset, inset);
        // Starts at -90°, the top, and sweeps clockwise; useCenter draws a wedge, e.g. 25 gives
        // 90°.
        canvas.drawArc(rect, -90, 360f * progress / 100f, true, piePaint);
    }
}
