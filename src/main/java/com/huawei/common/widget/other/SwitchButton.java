/*
 * Implements Checkable. The click listener set in the constructor calls toggle, and every change
 * goes through setChecked, which redraws and notifies only when the value actually changes.
 * onMeasure asks for 48×28 dp within the parent's spec. onDraw paints the track and knob for the
 * current state, with no animation.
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
import android.widget.Checkable;

/**
 * On/off switch: a rounded track, brand-coloured when on and grey when off, with a white knob at
 * the matching end. A tap toggles it.
 */
public class SwitchButton extends View implements Checkable {

    /**
     * Called when the state changes, by a tap or by {@link #setChecked}.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int COLOR_ON = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // This is the view's single click listener, so calling setOnClickListener later replaces
        // it and taps stop toggling.
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value returns early, with no redraw and no callback.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        // resolveSize uses the spec size for an exact spec, the smaller value under an at-most
        // limit, and the desired size when unspecified.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A radius of half the height makes both ends of the track semicircles.
        float radius = height / 2f;
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is a tenth of the height smaller than the ends, e.g. height 28 gives track
        // radius 14, knob 11.2, and a 2.8 margin.
        float knobRadius = radius - height / 10f;
        // The knob's centre sits one radius in from the right end when on, or from the left end
        // when off.
        float cx = checked ? width - radius : radius;
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }
}
