/*
 * Text view that shows a download label in two colors split at the current progress. setProgress
 * picks all-primary, all-white or a split shader and then sets the label, so text passed to
 * setTextContent appears only at the next setProgress call.
 */
package com.huawei.common.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.huawei.common.base.R;

public class DownloadProgress extends AppCompatTextView {
    private String mStrContent;
    /**
     * Fallback width for the gradient when the view hasn't been laid out yet.
     */
    int screenWidth;

    public DownloadProgress(Context context) {
        super(context);
        init();
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setTextContent(String content) {
        mStrContent = content;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        Paint mTextPaint = getPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Clears the previous split so the 0 and 100 cases draw with a plain color.
        mTextPaint.setShader(null);
        int priamaryColor = ContextCompat.getColor(getContext(), R.color.edx_brand_primary_base);
        if (progress <= 0) {
            mTextPaint.setColor(priamaryColor);
            setTextColor(priamaryColor);
            setText(mStrContent);
        } else if (progress >= 100) {
            mTextPaint.setColor(Color.WHITE);
            setTextColor(Color.WHITE);
            setText(mStrContent);
        } else {
            // Progress 30 gives stops 0, 0.3, 0.3, 1: the first 30% of the width is white and the
            // rest primary, with a hard edge because the middle two stops coincide.
            float percent = progress / 100f;
            int viewWitdth = getWidth();
            // Before layout getWidth is 0, which would put the split at the left edge, so the
            // screen width is used instead.
            if(viewWitdth ==0){
                viewWitdth = screenWidth;
            }
            mTextPaint.setShader(new LinearGradient(0, 0, viewWitdth, 0, new int[]{Color.WHITE,
                    Color.WHITE, priamaryColor, priamaryColor},new float[]{0,percent,percent,1f},
                    Shader.TileMode.MIRROR));
            setText(mStrContent);
        }

        // Schedules a redraw 50 ms later.
        postInvalidateDelayed(50);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
