/*
 * Draws an outlined circle whose stroke width and colour come from the view's XML attributes, with
 * a 100-pixel fallback size when the parent does not fix the size. The constructor reads the
 * attributes and builds the paint once, and onDraw fits the circle to the smaller padded
 * dimension.
 */
package com.huawei.common.library.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.common.base.R;

/**
 * 功能描述：圆圈
 */
public class CircleView extends View {
    /**
     * Used as the fallback for both width and height in onMeasure, not as a radius.
     */
    private static final int DEFAULT_RADIUS = 100;

    private int mTintColor;
    private float mStrokeWith;
    private Paint mPaint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        // Defaults to 4 pixels when the attribute is absent, since getDimension returns a value
        // already converted to pixels.
        mStrokeWith = array.getDimension(R.styleable.CircleView_strokeWidth, 4);
        mTintColor = array.getColor(R.styleable.CircleView_tintColor, Color.RED);
        array.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mTintColor);
        mPaint.setStrokeWidth(mStrokeWith);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMeasureSpec, DEFAULT_RADIUS),
            measureSize(heightMeasureSpec, DEFAULT_RADIUS));
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * keeps the default; for example, AT_MOST 80 gives min(100, 80) = 80.
     */
    private int measureSize(int measureSpec, int defaultSize) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int minDiameter = Math.min(getWidth() - paddingLeft - paddingRight,
            getHeight() - paddingTop - paddingBottom);
        // The stroke is centred on the path, so the radius is pulled in by the full stroke width.
        // A 100x80 view with no padding gives radius 40, centre (40, 40) and a drawn radius of 36,
        // with the circle flush left on the wider axis.
        int radius = minDiameter / 2;
        canvas.drawCircle(paddingLeft + radius, paddingTop + radius,
            radius - mStrokeWith, mPaint);
    }
}
