package com.ralmeren.mexam.cheating.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralmeren.mexam.R;

/**
 * The frame drawn over the camera preview that the photo is cut to: a centred square for the face,
 * or, after {@link #idCardAdjustScreen()}, a card-shaped rectangle (ID-1 size, 85.6 x 54 mm) across
 * most of the width. Outside the frame the preview is dimmed.
 */
public class ViewfinderView extends View {
    /** Width to height of an ID card. */
    private static final float ID_CARD_RATIO = 85.6f / 54f;
    /** Part of the view's width (the shorter side for the face) the frame takes. */
    private static final float FRAME_WIDTH_RATIO = 0.9f;
    private static final float FACE_FRAME_RATIO = 0.7f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private boolean idCardFrame;
    private Rect frame;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskColor = ContextCompat.getColor(context, R.color.exam_viewfinder_mask);
        frameColor = ContextCompat.getColor(context, R.color.exam_viewfinder_frame);
    }

    /**
     * The frame in this view's coordinates, or null while the view has no size yet.
     */
    public Rect getFrame() {
        return frame;
    }

    /** Redraws the frame (after the preview has started). */
    public void drawViewfinder() {
        invalidate();
    }

    /**
     * Switches to the card-shaped frame, sized again for the current width (call it again after a
     * configuration change).
     */
    public void idCardAdjustScreen() {
        idCardFrame = true;
        computeFrame(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFrame(w, h);
    }

    private void computeFrame(int width, int height) {
        if (width <= 0 || height <= 0) {
            frame = null;
            return;
        }
        int frameWidth;
        int frameHeight;
        if (idCardFrame) {
            frameWidth = (int) (width * FRAME_WIDTH_RATIO);
            frameHeight = (int) (frameWidth / ID_CARD_RATIO);
            if (frameHeight > height * FRAME_WIDTH_RATIO) {
                frameHeight = (int) (height * FRAME_WIDTH_RATIO);
                frameWidth = (int) (frameHeight * ID_CARD_RATIO);
            }
        } else {
            frameWidth = (int) (Math.min(width, height) * FACE_FRAME_RATIO);
            frameHeight = frameWidth;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        frame = new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = frame;
        if (f == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, width, f.bottom, paint);
        canvas.drawRect(0, f.bottom, width, height, paint);

        float stroke = 2 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(frameColor);
        canvas.drawRect(f.left, f.top, f.right, f.bottom, paint);
    }
}
