/*
 * Draws a horizontal progress fill in the brand primary color over a white background. setProgress
 * maps a 0–100 value to a fraction and redraws; onDraw paints a rectangle from the left edge to
 * that fraction of the width.
 */
package com.huawei.common.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.common.base.R;

public class DownLoadProgressBg extends View {
    private LinearGradient mLinearGradient;
    private Paint mPaint;
    /**
     * Fraction of the width to fill, kept in 0..1 by setProgress.
     */
    public float precent = 0.0F;

    public DownLoadProgressBg(Context context) {
        super(context);
        init();
    }

    public DownLoadProgressBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownLoadProgressBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setBackgroundColor(Color.WHITE);
        this.mPaint.setColor(this.getContext().getResources().getColor(R.color.edx_brand_primary_base));
        // Fill width is width times precent, e.g. 0.4 on a 200 px view gives 80 px.
        canvas.drawRect(0.0F, 0.0F, (float)this.getWidth() * this.precent, (float)this.getHeight(), this.mPaint);
    }

    public void setProgress(int progress) {
        // Values at or below 0 and at or above 100 are clamped, so 150 fills the whole view.
        if (progress <= 0) {
            this.precent = 0.0F;
        } else if (progress >= 100) {
            this.precent = 1.0F;
        } else {
            this.precent = (float)progress / 100.0F;
        }

        this.invalidate();
    }
}
