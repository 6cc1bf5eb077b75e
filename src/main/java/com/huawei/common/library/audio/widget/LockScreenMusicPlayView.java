/*
 * Draws an animated audio-level effect of thirty columns of small rounded bars that rise from the
 * vertical centre, with a fainter mirror image below. A single-thread scheduler ticks every 200
 * ms, after a first delay of 200 ms, and posts to a Handler whose Runnable only invalidates.
 * onDraw then picks a new random bar count for each column, so each redraw is a fresh random
 * frame. Bar sizes come from calculateParams during onMeasure, and detaching shuts the executor
 * down.
 */
package com.huawei.common.library.audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：锁屏AOD音源波纹View
 */
public class LockScreenMusicPlayView extends View {
    private static final int FREQUENCY_COLUMN_COUNT = 30;

    private static final int HORIZONTAL_DIVIDER = 1;
    private static final int VERTICAL_DIVIDER = 2;

    private static final int ROUNDED_CORNER_SIZE = 5;

    private static final int ALPHA_HIGH = 160;
    private static final int ALPHA_LOW = 50;

    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 200;
    private static final long PROGRESS_UPDATE_INTERNAL = 200;

    private int mStartLeft;
    private int mFrequencyWidth;
    private int mHorizontalDivider;
    private int mVerticalDivider;
    private int mFrequencyHeight;
    private RectF mRectF;
    private int mMaxCountInFrequencyQueue;

    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Created on the constructing thread, normally the UI thread, so each tick moves from the
     * executor thread back to it before invalidate runs.
     */
    private Handler mHandler = new Handler();
    private ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();

    private List<FrequencyQueue> mFrequencyQueues = new ArrayList();
    private Paint mPaint;

    public LockScreenMusicPlayView(Context context) {
        this(context, null);
    }

    public LockScreenMusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenMusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        mPaint.setAlpha(128);
        mRectF = new RectF();
        // The 1 dp column gap and the 2 dp row gap are converted to pixels for the current display
        // density.
        mHorizontalDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) HORIZONTAL_DIVIDER, getResources().getDisplayMetrics());
        mVerticalDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) VERTICAL_DIVIDER, getResources().getDisplayMetrics());
        // Queues are created before any measure pass, while mMaxCountInFrequencyQueue is still 0,
        // so each one starts with a count of 2.
        mFrequencyQueues.clear();
        for (int i = 0; i < FREQUENCY_COLUMN_COUNT; i++) {
            mFrequencyQueues.add(new FrequencyQueue());
        }
    }

    /**
     * Makes the view visible, cancels any earlier schedule, and recreates the executor if
     * detaching shut it down. Stopping later does not hide the view again.
     */
    public void startMusicPlayAnimation() {
        setVisibility(View.VISIBLE);
        stopMusicPlayAnimation();
        if (mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        mScheduleFuture =
                mExecutorService
                        .scheduleAtFixedRate(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.post(mUpdateMusicPlayAnimation);
                                    }
                                },
                                PROGRESS_UPDATE_INITIAL_INTERVAL,
                                PROGRESS_UPDATE_INTERNAL,
                                TimeUnit.MILLISECONDS);
    }

    public void stopMusicPlayAnimation() {
        if (mScheduleFuture != null) {
            // cancel(false) lets a tick that is already running finish, so one invalidate may
            // still be posted after stopping.
            mScheduleFuture.cancel(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateParams();
    }

    /**
     * Each column slot is width / 30 pixels (integer division) minus the column gap, and bars are
     * a third as tall as they are wide. The leftover width is split to centre the columns. At
     * density 1 with 310x100 pixels: bar width 310/30 - 1 = 9, bar height 3, max count 100 / (3 +
     * 2) / 2 - 2 = 8, start left (310 - 10*30) / 2 = 5.
     */
    public void calculateParams() {
        mFrequencyWidth = getMeasuredWidth() / FREQUENCY_COLUMN_COUNT - mHorizontalDivider;
        mFrequencyHeight = mFrequencyWidth / 3;
        mMaxCountInFrequencyQueue =
                (int)
                        (getMeasuredHeight() * 1d / (mFrequencyHeight + mVerticalDivider) / 2d)
                                - 2;
        mStartLeft =
                (int)
                        ((getMeasuredWidth() - (mFrequencyWidth + mHorizontalDivider) * FREQUENCY_COLUMN_COUNT)
                                * 1d
                                / 2d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mFrequencyQueues.size(); i++) {
            FrequencyQueue frequencyQueue = mFrequencyQueues.get(i);
            // The previous frame's count is read before getFrequencyCount replaces it, so bars
            // that vanished this frame can still be drawn fading out.
            int lastCount = frequencyQueue.mLastFrequencyCount;
            int newCount = frequencyQueue.getFrequencyCount();
            mPaint.setAlpha(ALPHA_HIGH);
            for (int j = 0; j < Math.max(newCount, lastCount); j++) {
                // Bars within the new count stay fully bright, and so do all bars when the count
                // dropped by at most one; otherwise the vanished bars fade linearly. For last 6
                // and new 2, the step is 110 / 4 = 27.5, giving alphas 160, 132, 105 and 77 for j
                // = 2 to 5.
                if (j < newCount || newCount >= lastCount - 1) {
                    mPaint.setAlpha(ALPHA_HIGH);
                } else {
                    mPaint.setAlpha(
                            (int)
                                    (ALPHA_HIGH
                                            - (ALPHA_HIGH - ALPHA_LOW)
                                            * 1D
                                            / (lastCount - newCount)
                                            * (j - newCount)));
                }
                float left =
                        mStartLeft + (mFrequencyWidth + mHorizontalDivider) * i;
                float right = left + mFrequencyWidth;
                // Row j sits j steps of bar height plus row gap above the vertical centre, so row
                // 0 starts on the centre line.
                float top = (float)
                        (canvas.getHeight() / 2 - (mFrequencyHeight + mVerticalDivider) * j);
                float bottom = top + mFrequencyHeight;
                mRectF.set(left, top, right, bottom);
                canvas.drawRoundRect(mRectF, ROUNDED_CORNER_SIZE, ROUNDED_CORNER_SIZE, mPaint);
                if (j > 0) {
                    // The mirror below the centre uses half of the current alpha. Row 0 has no
                    // mirror because it would land on the bar already drawn at the centre.
                    mPaint.setAlpha(mPaint.getAlpha() / 2);
                    top = (float)
                            (canvas.getHeight() / 2 + (mFrequencyHeight + mVerticalDivider) * j);
                    bottom = top + mFrequencyHeight;
                    mRectF.set(left, top, right, bottom);
                    canvas.drawRoundRect(mRectF, ROUNDED_CORNER_SIZE, ROUNDED_CORNER_SIZE, mPaint);
                }
            }
        }
    }

    private Runnable mUpdateMusicPlayAnimation =
            new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            };

    /**
     * Holds one column's bar count. Each call to getFrequencyCount draws a new random count from 2
     * to mMaxCountInFrequencyQueue + 1 and stores it as the last count.
     */
    class FrequencyQueue {
        private int mLastFrequencyCount;

        // 频点计算器
        FrequencyQueue() {
            mLastFrequencyCount = (int) (Math.random() * mMaxCountInFrequencyQueue) + 2;
        }

        int getFrequencyCount() {
            mLastFrequencyCount = (int) (Math.random() * mMaxCountInFrequencyQueue) + 2;
            return mLastFrequencyCount;
        }
    }
}
