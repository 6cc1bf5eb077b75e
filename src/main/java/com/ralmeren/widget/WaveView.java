/*
 * Holds a progress value that setmProgress clamps, and redraws whenever the progress or colour
 * changes. onDraw clips the canvas to a centred circle, then fills everything below a wave line
 * drawn at the height the progress gives.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled from the bottom up to the progress (0 to 100), with a wavy surface.
 */
public class WaveView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    /**
     * Kept in 0..100 by setmProgress; at 0, nothing is drawn.
     */
    private int mProgress;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.parseColor("#8023A3F5"));
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setmProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A view not yet laid out, or with no progress, draws nothing.
        if (width == 0 || height == 0 || mProgress == 0) {
            return;
        }
        clipPath.reset();
        // The circle's diameter is the smaller side, so on a non-square view the wave is cut to a
        // centred circle.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // Y of the water line from the top: with height 200 and progress 25, level is 200 * 0.75 =
        // 150.
        float level = height * (1 - mProgress / 100f);
        // Waves are height/20 high, which is 10 for height 200; at 100 the surface is flat, so the
        // whole circle is filled.
        float amplitude = mProgress == 100 ? 0 : height / 20f;
        wavePath.reset();
        wavePath.moveTo(0, level);
        float quarter = width / 4f;
        // Four quadratic segments, each a quarter of the width; their control points alternate
        // above and below the level, giving two crests and two troughs that start and end on the
        // level.
        for (int i = 0; i < 4; i++) {
            float y = (i % 2 == 0) ? level - amplitude : level + amplitude;
            wavePath.quadTo(quarter * i + quarter / 2, y, quarter * (i + 1), level);
        }
        // Closes the path down to the bottom corners, so the fill covers the area under the wave.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        // Drops the circle clip so later drawing is not cut.
        canvas.restore();
    }
}
