/*
 * A fixed-size circular indicator. It draws a background circle, then a red pie wedge that starts
 * at the top and sweeps clockwise through 360 × percent degrees. setPercent only stores the value
 * and does not request a redraw, so a new value shows on the next draw triggered elsewhere.
 */
package com.ralmeren.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralmeren.baselibrary.R;

/**
 *@describe 下载视频进度
 *
 */

public class VideoProgress extends View {
    private float mPercent = 0;
    private Paint mPaint =  new Paint();
    /**
     * This is the full sweep in degrees, so percent is expected as a fraction between 0 and 1.
     */
    private float mMaxValue = 360;
    public VideoProgress( Context context, AttributeSet attrs){
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }
    public VideoProgress( Context context){
        this(context,null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view is always a square whose side is the
        // video_progress_size dimension.
        int VideoProgressSize=(int)this.getResources().getDimensionPixelSize(R.dimen.video_progress_size);
        this.setMeasuredDimension(VideoProgressSize, VideoProgressSize);
    }

    RectF rectF ;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getResources().getColor(R.color.progress_background));
        canvas.drawCircle(getWidth()/2, getHeight()/2,getWidth()/2, mPaint);
        mPaint.setColor(Color.RED);
         rectF = new RectF(0, 0, getWidth(), getHeight());
        // -90 degrees starts the arc at the 12 o'clock position. For example, a percent of 0.25
        // sweeps 90 degrees, a quarter of the circle. Passing true for useCenter fills the arc as
        // a wedge to the centre.
        canvas.drawArc(rectF, -90, mMaxValue * mPercent, true, mPaint);
    }

    public void setPercent(float percent){
        // No invalidate is called here, so the caller must trigger a redraw.
        this.mPercent = percent;
    }
}
