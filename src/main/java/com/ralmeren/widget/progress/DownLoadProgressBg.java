/*
 * A plain View that draws a horizontal bar in the brand colour over a white background. The bar
 * fills from the left edge in proportion to precent. setProgress converts a 0–100 integer into
 * that fraction, clamping it, and requests a redraw.
 */
package com.ralmeren.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralmeren.baselibrary.R;

/**
 *@describe 下载进度控件
 *
 */

public class DownLoadProgressBg extends View {
    private Paint mPaint;
    /**
     * This holds a fraction from 0 to 1. It is public, so direct writes skip the clamping done in
     * setProgress.
     */
    public float precent=0;
    private LinearGradient mLinearGradient;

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
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is set to white on every draw.
        setBackgroundColor(Color.WHITE);
        mPaint.setColor(getContext().getResources().getColor(R.color.edx_brand_primary_base));
        // For example, a width of 400 and a precent of 0.25 fill the rectangle from x 0 to x 100
        // across the full height.
        canvas.drawRect(0, 0, (getWidth() * precent), getHeight(), mPaint);
        // Calling invalidate inside onDraw schedules another draw after each one completes, so the
        // view keeps redrawing.
        invalidate();
    }


    public void setProgress(int precent){
        if (precent <= 0) {
            this.precent = 0;
        } else if (precent >= 100) {
            this.precent = 1;
        }
        else{
            // For example, 37 becomes 0.37. Values at or below 0 become 0 and values at or above
            // 100 become 1.
            this.precent=precent/100f;
        }

        invalidate();
    }

}
