/*
 * Shows four vertical rounded bars that bob up and down while a connected media session reports
 * that it is playing. bindMediaBrowser connects to MusicPlayService, builds a controller from the
 * session token and registers a callback. Each playback state then goes through
 * updateMusicPlayState, which shows or hides the view and starts or stops the animation. Ticks run
 * on a single-thread scheduler that posts to a UI-thread Handler; each tick moves the bar tops by
 * two velocities set in onMeasure. A click sends a custom command to the session.
 */
package com.huawei.common.library.audio.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.huawei.common.base.R;
import com.huawei.common.library.audio.MusicPlayService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：音源波纹View
 */
public class MusicPlayView extends View implements View.OnClickListener {
    private static final int STROKE_COUNT = 4;
    /**
     * Gives each bar's starting top as a fraction of the padded height. STROKE_UP_STATE_DOWN_RATIO
     * holds the turning points for bars 0 and 1, the two bars the velocities are derived from.
     */
    private static final float[] STROKE_UP_STATE_UP_RATIO = new float[] {0.2f, 0.7f, 0.0f, 0.75f};
    private static final float[] STROKE_UP_STATE_DOWN_RATIO = new float[] {0.6f, 0.1f};

    private static final int ANIMATION_DURATION = 500;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 10;
    private static final long PROGRESS_UPDATE_INTERNAL = 100;

    private int lineColor;
    private List<RectF> mRectFList;
    private Paint mPaint;
    private float mStrokeWidth;

    private int mMusicPlaySate = PlaybackStateCompat.STATE_NONE;

    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mMediaController;

    /**
     * Bound to the constructing thread's looper, so the rect changes and the invalidate in each
     * tick run on the UI thread, not on the executor thread.
     */
    private Handler mHandler = new Handler();
    private ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mScheduleFuture;

    private float mMaxStrokeLength;
    private float mVelocityDown;
    private float mVelocityUp;

    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MusicPlayView);
        lineColor =
                array.getColor(
                        R.styleable.MusicPlayView_lineColor,
                        ContextCompat.getColor(getContext(), R.color.edx_brand_primary_base));
        array.recycle();
        setOnClickListener(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(lineColor);
        mRectFList = new ArrayList<>(STROKE_COUNT);
        for (int i = 0; i < STROKE_COUNT; i++) {
            mRectFList.add(new RectF());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMusicPlayAnimation();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    /**
     * The browser is built only once, but connect is called on every invocation. On connection the
     * controller is created, the callback is registered and the current state is applied at once,
     * with a null state treated as STATE_NONE. Any exception there is printed, and the view keeps
     * its previous state.
     */
    public void bindMediaBrowser() {
        if (mMediaBrowserCompat == null) {
            mMediaBrowserCompat =
                    new MediaBrowserCompat(
                            getContext(),
                            new ComponentName(getContext(), MusicPlayService.class),
                            new MediaBrowserCompat.ConnectionCallback() {
                                @Override
                                public void onConnected() {
                                    try {
                                        mMediaController =
                                                new MediaControllerCompat(
                                                        getContext(),
                                                        mMediaBrowserCompat.getSessionToken());
                                        mMediaController.registerCallback(mMediaControllerCallback);
                                        updateMusicPlayState(
                                                mMediaController.getPlaybackState() == null
                                                        ? PlaybackStateCompat.STATE_NONE
                                                        : mMediaController
                                                                .getPlaybackState()
                                                                .getState());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            },
                            null);
        }
        mMediaBrowserCompat.connect();
    }

    /**
     * Stops the ticking first so the bars stop moving, then disconnects and unregisters the
     * controller callback.
     */
    public void disconnectMediaBrowser() {
        stopMusicPlayAnimation();
        if (mMediaBrowserCompat != null) {
            mMediaBrowserCompat.disconnect();
        }
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
        }
    }

    private MediaControllerCompat.Callback mMediaControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updateMusicPlayState(state == null ? PlaybackStateCompat.STATE_NONE : state.getState());
                }
            };

    /**
     * STATE_NONE hides the view and returns before the stored state is updated. Playing shows the
     * view and starts the animation; paused or buffering shows it with the bars frozen in place;
     * any other state hides it.
     */
    public void updateMusicPlayState(int playState) {
        if (PlaybackStateCompat.STATE_NONE == playState) {
            setVisibility(View.GONE);
            return;
        }
        mMusicPlaySate = playState;
        if (PlaybackStateCompat.STATE_PLAYING == playState) {
            startMusicPlayAnimation();
            setVisibility(View.VISIBLE);
        } else if (PlaybackStateCompat.STATE_PAUSED == playState
                || PlaybackStateCompat.STATE_BUFFERING == playState) {
            stopMusicPlayAnimation();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The scheduler gets PROGRESS_UPDATE_INTERNAL as its initial delay and
     * PROGRESS_UPDATE_INITIAL_INTERVAL as its period, so the first tick comes after 100 ms and the
     * rest every 10 ms. An executor that an earlier detach shut down is replaced first.
     */
    public void startMusicPlayAnimation() {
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
                                PROGRESS_UPDATE_INTERNAL,
                                PROGRESS_UPDATE_INITIAL_INTERVAL,
                                TimeUnit.MILLISECONDS);
    }

    public void stopMusicPlayAnimation() {
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
    }

    private Runnable mUpdateMusicPlayAnimation =
            new Runnable() {
                @Override
                public void run() {
                    RectF rectF = mRectFList.get(0);
                    // Only bar 0 is tested. When its top reaches the lower bound (0.6 of the
                    // padded height) or the upper bound (0.2), both velocities reverse. Right
                    // after onMeasure its top sits exactly on 0.2, so the first tick flips the
                    // signs and bar 0 starts moving down while bar 1 moves up.
                    boolean changeDirection =
                            rectF.top >= mMaxStrokeLength * STROKE_UP_STATE_DOWN_RATIO[0] + getPaddingTop()
                                    || rectF.top
                                    <= mMaxStrokeLength * STROKE_UP_STATE_UP_RATIO[0] + getPaddingTop();
                    if (changeDirection) {
                        mVelocityDown = -mVelocityDown;
                        mVelocityUp = -mVelocityUp;
                    }
                    // Bars 0 and 2 share mVelocityDown and bars 1 and 3 share mVelocityUp, so the
                    // two pairs move in opposite directions. Only the tops change; the bottoms
                    // stay on the content bottom.
                    rectF.set(rectF.left, rectF.top + mVelocityDown, rectF.right, rectF.bottom);
                    mRectFList
                            .get(2)
                            .set(
                                    mRectFList.get(2).left,
                                    mRectFList.get(2).top + mVelocityDown,
                                    mRectFList.get(2).right,
                                    mRectFList.get(2).bottom);

                    mRectFList
                            .get(1)
                            .set(
                                    mRectFList.get(1).left,
                                    mRectFList.get(1).top + mVelocityUp,
                                    mRectFList.get(1).right,
                                    mRectFList.get(1).bottom);
                    mRectFList
                            .get(3)
                            .set(
                                    mRectFList.get(3).left,
                                    mRectFList.get(3).top + mVelocityUp,
                                    mRectFList.get(3).right,
                                    mRectFList.get(3).bottom);
                    invalidate();
                }
            };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The int padded width is divided by 10 before conversion to float, giving ten stroke
        // widths. Bars start at 0, 3, 6 and 9 stroke widths, so the last bar ends at exactly 10. A
        // 100-pixel content width gives strokes of 10 and gaps of 20.
        mStrokeWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 10;
        float margin = mStrokeWidth * 2;
        // Every measure pass runs this again, so bar positions and velocities reset to their
        // starting values whenever the view is re-measured.
        for (int i = 0; i < STROKE_COUNT; i++) {
            RectF rectF = mRectFList.get(i);
            float left = (mStrokeWidth + margin) * i + getPaddingLeft();
            float right = left + mStrokeWidth;
            mMaxStrokeLength = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            float top = getPaddingTop() + mMaxStrokeLength * STROKE_UP_STATE_UP_RATIO[i];
            // 500 / 10 is long division, giving 50 ticks per half cycle. With a content height of
            // 100, mVelocityDown = (0.2 - 0.6) * 100 / 50 = -0.8 and mVelocityUp = 100 * 0.6 / 50
            // = 1.2. After the first flip, bar 0 moves down 0.8 per tick from 20 to about 60, and
            // bar 1 moves up 1.2 per tick from 70 to about 10.
            mVelocityDown =
                    (STROKE_UP_STATE_UP_RATIO[0] - STROKE_UP_STATE_DOWN_RATIO[0])
                            * mMaxStrokeLength
                            / (ANIMATION_DURATION / PROGRESS_UPDATE_INITIAL_INTERVAL);
            mVelocityUp =
                    mMaxStrokeLength
                            * (STROKE_UP_STATE_UP_RATIO[1] - STROKE_UP_STATE_DOWN_RATIO[1])
                            / (ANIMATION_DURATION / PROGRESS_UPDATE_INITIAL_INTERVAL);
            rectF.set(left, top, right, getMeasuredHeight() - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < STROKE_COUNT; i++) {
            RectF rectF = mRectFList.get(i);
            // The corner radius equals the stroke width, which rounds both ends of each bar.
            canvas.drawRoundRect(rectF, mStrokeWidth, mStrokeWidth, mPaint);
        }
    }

    @Override
    public void onClick(View v) {
        if (mMediaController != null) {
            // Sent only once a controller has been created, with no extras and no result receiver.
            mMediaController.sendCommand("command_show_media_play_ui", null, null);
        }
    }
}
