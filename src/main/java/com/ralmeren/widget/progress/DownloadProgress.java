/*
 * A TextView that shows progress through the colour of its own text. At or below 0 the text is
 * drawn in the brand colour, and at or above 100 it is white. In between, a hard-edged gradient
 * shader paints the text white to the left of the progress point and in the brand colour to the
 * right of it. setTextContent stores the label, and setProgress applies the paint state and sets
 * the label again. The screen width read in init is used when the view has no width yet.
 */
package com.ralmeren.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ralmeren.baselibrary.R;

public class DownloadProgress extends AppCompatTextView{

    private String mStrContent;
    /**
     * Screen width in pixels, read once at construction and used when getWidth() is still 0.
     */
    int width = 0;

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
        DisplayMetrics dm= getResources().getDisplayMetrics();
      width=dm.widthPixels;
    }

    /**
     * The label is only stored here and becomes visible on the next setProgress call, which passes
     * it to setText.
     */
    public void setTextContent(String strContent){
        mStrContent=strContent;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setProgress(int progress) {
        Paint paint= this.getPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The shader from any earlier in-between call is cleared, so the 0 and 100 cases draw in a
        // flat colour.
        paint.setShader(null);
        int currentColor= ContextCompat.getColor(getContext(),R.color.edx_brand_primary_base);
        if (progress <= 0) {
            paint.setColor(currentColor);
            setTextColor(currentColor);
            setText(mStrContent);
        } else if (progress >= 100) {
            paint.setColor(Color.WHITE);
            setTextColor(Color.WHITE);
            setText(mStrContent);
        } else {
            float persent=progress/100f;
            //未测量时使用屏幕宽度
            int gradientWidth = getWidth() != 0 ? getWidth() : width;
            // Putting stop positions p and p next to each other gives a sharp edge. For example, a
            // width of 500 at progress 40 gives p = 0.4, so the text is white from x 0 to 200 and
            // in the brand colour from 200 to 500. MIRROR only affects pixels beyond x 500.
            LinearGradient mLinearGradient = new LinearGradient(
                    0,0,gradientWidth,0,
                    new int[] { Color.WHITE,Color.WHITE,currentColor,currentColor },
                    new float[] {0,persent,persent,1},
                    Shader.TileMode.MIRROR);
            paint.setShader(mLinearGradient);
            setText(mStrContent);
        }
        // A redraw is requested 50 ms later so the new paint state is picked up.
        postInvalidateDelayed(50);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
