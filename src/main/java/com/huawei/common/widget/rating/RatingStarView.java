/*
 * Holds a rating clamped to 0..5. onDraw splits the padded width into five cells, builds a star
 * path in each, draws it in COLOR_OFF, then draws it again in COLOR_ON clipped to the part of that
 * star the rating covers. With a listener set, the view is clickable and ACTION_UP turns the touch
 * x into a whole star count. The clear and at-least-one rules are applied, the result is stored
 * and the listener is told.
 */
package com.huawei.common.widget.rating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a rating from 0 to 5 (fractions fill part of a star). When a listener is
 * set the user can rate by tapping a star.
 */
public class RatingStarView extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.rgb(0xFB, 0x8C, 0x00);
    private static final int COLOR_OFF = Color.rgb(0xE0, 0xE0, 0xE0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float starSize;
    private final float starSpace;
    private float rating;
    /**
     * Enforced only on the touch path; setRating(0) from code still gives 0.
     */
    private boolean atLeastOne;
    private OnRatingChangeListener listener;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        starSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    /**
     * @param notCancel true keeps at least one star: tapping the first star never clears it
     */
    public void setAtLastOneCanNotCancel(boolean notCancel) {
        this.atLeastOne = notCancel;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
        // Without a listener the view is not clickable, and onTouchEvent hands events to View.
        setClickable(listener != null);
    }

    private float cellWidth() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width / STAR_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five 14 dp stars with four 3 dp gaps ask for 82 dp of width plus padding, and 14 dp of
        // height.
        int width = (int) (starSize * STAR_COUNT + starSpace * (STAR_COUNT - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The cell index is counted from 1, e.g. cell 20 px, no padding, x 45 gives 2 + 1 = 3
            // stars. Past the right end the value clamps to 5.
            int star = (int) ((event.getX() - getPaddingLeft()) / cellWidth()) + 1;
            star = Math.max(0, Math.min(STAR_COUNT, star));
            // Tapping the first star while the rating is exactly 1 clears it to 0, unless
            // at-least-one is on.
            if (star == 1 && rating == 1f && !atLeastOne) {
                star = 0;
            }
            if (atLeastOne && star < 1) {
                star = 1;
            }
            // Taps only produce whole numbers. The listener receives the stored, clamped value.
            setRating(star);
            listener.onRatingChanged(rating);
            performClick();
        }
        // Consumes every event, ACTION_DOWN included, so the view also receives the matching
        // ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        // The star's side is the smaller of cell width minus the gap and the padded height. Before
        // layout this is 0 or less, and nothing is drawn.
        float size = Math.min(cell - starSpace, getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2f;
            buildStar(left, top, size);
            paint.setColor(COLOR_OFF);
            canvas.drawPath(starPath, paint);
            // The covered fraction of star i, e.g. rating 3.5 fills stars 0 to 2, half of star 3,
            // and none of star 4.
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                // The clip runs from the star's left edge, so a partial fill colours the left part
                // of the star.
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        // The inner points sit at 0.4 of the outer radius, which sets how deep the notches are.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36° apart alternate outer and inner. Starting at π/2 puts the first tip
            // straight up, and y is subtracted because canvas y grows downward.
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
