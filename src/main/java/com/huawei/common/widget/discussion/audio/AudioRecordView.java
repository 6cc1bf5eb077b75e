/*
 * Draws a hold-to-talk button whose green arc grows clockwise over a 60-second animator while
 * AudioManager records. A long press marks the view ready, asks AudioManager to prepare and starts
 * the animator; AudioManager then calls wellPrepared, which marks the take as recording and runs
 * startAnimator again. On release, onTouchEvent either rejects the take as too short, calling the
 * listener with 0 and null, or releases the recorder and reports the whole seconds elapsed and the
 * file path. If the animator ends first, onAnimationEnd reports the 60-second take instead.
 */
package com.huawei.common.widget.discussion.audio;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.huawei.common.base.R;
import com.huawei.common.utils.other.AnimationUtils;
import com.huawei.common.widget.discussion.MediaManager;

/**
 * 录音机
 */
public class AudioRecordView extends View implements AudioStateListener {

    public static final int MSG_AUDIO_PREPARED = 3;
    private static final int DISTANCE_Y_CANCEL = 50;
    private static final int STATE_RECORD_NORMAL = 0;
    public static final int STATE_RECORDING = 1;
    public int mCurState = STATE_RECORD_NORMAL;
    /**
     * Becomes true only in wellPrepared, so a release before AudioManager is prepared counts as
     * too short.
     */
    private boolean isRecording = false;//是否正在录音
    private float mPercent = 0.0f;
    public boolean isVisible = true;//是否显示录音机
    /**
     * Set when the 60-second limit has already delivered a result; resetTimeOver leaves it set, so
     * the next ACTION_UP is swallowed instead of being reported as too short, and is then cleared.
     */
    private boolean isTotalTimeOVer = false;

    boolean timeOver = false;

    /**
     * Whole seconds of animator play time, floored: 2.7 s of play gives 2.
     */
    private int mTime;

    /**
     * True from the long press until reset; an ACTION_UP without it means no long press fired, or
     * a 60-second take was already delivered.
     */
    private boolean isReady;

    private Paint mPaint;

    private RectF mRectF;

    private float mMaxValue;

    private ValueAnimator mAnimator;

    private AudioManager mAudioManager;

    private AudioFinishedListener mAudioFinishedListener;
    private static String TAG = "tiaoshi";

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String dir = Environment.getExternalStorageDirectory() + "/audio_record";
        mAudioManager = new AudioManager(dir);
        mAudioManager.setAudioStateListener(this);
        mPaint = new Paint();
        mRectF = new RectF();
        mMaxValue = 360;
        setClickable(true);
        mPaint.setColor(this.getContext().getResources().getColor(R.color.x7ed321));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mAnimator = ValueAnimator.ofFloat(0, 1);
        changeState(STATE_RECORD_NORMAL);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i(TAG, "start");
                // isReady is set before prepareAudio, so a following ACTION_UP takes the ready
                // path even if wellPrepared has not arrived yet.
                isReady = true;
                mAudioManager.prepareAudio();
                startAnimator();
                return false;
            }
        });
    }

    /**
     * remove the audio listener of AudioRecordPopupWindow
     */
    public void releasAudioManager() {
        mAudioManager.releasListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAudioManager != null) {
            mAudioManager.release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewSize = getResources().getDimensionPixelSize(R.dimen.audio_record_view_size);
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 2.0, dip2px gives an 8 px stroke and a 30 px inset, so the arc box starts 34
        // px in from the left and top; the arc starts at -90 degrees, the top, and sweeps
        // clockwise by mMaxValue times mPercent, so 0.5 gives 180 degrees.
        int mStrokeWidth = dip2px(getContext(), 4);
        int arcInset = dip2px(getContext(), 15);
        // 绘制空弧
        mPaint.setStrokeWidth(mStrokeWidth);
        // 此处 + mStrokeWidth / 2 为了防止弧形外切产生一半截断
        mRectF.set(arcInset + mStrokeWidth / 2,
                arcInset + mStrokeWidth / 2,
                getWidth() - mStrokeWidth / 2.0f - arcInset,
                getHeight() - mStrokeWidth / 2.0f - arcInset);
        // 画弧
        canvas.drawArc(mRectF, -90, mMaxValue * mPercent, false, mPaint);
        drawCenterText(canvas);
    }

    /**
     * draw center text in the oval
     */
    public void drawCenterText(Canvas canvas) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mTextSize = dip2px(getContext(), 14);
        textPaint.setTextSize(mTextSize);
        String mText = getContext().getString(R.string.view_audio_record_hold_on_talk);
        Rect mRect = new Rect();
        textPaint.getTextBounds(mText, 0, mText.length(), mRect);
        textPaint.setColor(getResources().getColor(R.color.edx_font_secondary));
        // Centers the text horizontally from its measured bounds; the baseline is fixed at 100 dp
        // from the top and does not depend on the view height.
        int mX = getWidth() / 2 - mRect.width() / 2;
        int mY = dip2px(getContext(), 100);
        canvas.drawText(mText, mX, mY, textPaint);

    }

    @Override
    public void wellPrepared() {
        // Called by AudioManager when preparation finishes; startAnimator replaces the animator's
        // listeners before starting it.
        isRecording = true;
        startAnimator();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设置按钮样式和状态，判断条件合理
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_UP:
                // Not ready means either that no long press fired for this touch or that
                // resetTimeOver cleared the flag after the 60-second result.
                if (!isReady) {
                    if (isTotalTimeOVer) {
                        isTotalTimeOVer = false;
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.recording_time_too_short),
                                Toast.LENGTH_SHORT).show();
                        if (mAudioFinishedListener != null) {
                            mAudioFinishedListener.onFinish(0f, null);
                        }
                        reset();
                    }
                    return super.onTouchEvent(event);
                }
                // 出现的几种状态如下所示
                if (!isRecording || mTime < 1.0f) {
                    // mTime is an int, so mTime < 1.0f means less than one whole second of play,
                    // and !isRecording means the recorder never reported prepared; either way the
                    // file is cancelled and the listener gets 0 and null.
                    Toast.makeText(getContext(), getResources().getString(R.string.recording_time_too_short),
                            Toast.LENGTH_SHORT).show();
                    mAudioManager.cancelAudio();
                    if (mAudioFinishedListener != null) {
                        mAudioFinishedListener.onFinish(0f, null);
                    }
                } else if (mCurState == STATE_RECORDING) {// 正常录制结束
                    // Releases the recorder before the file path is read for the listener; because
                    // mTime is floored, a 3.9 s hold reports 3.
                    mAudioManager.release();
                    if (mAudioFinishedListener != null) {
                        mAudioFinishedListener.onFinish(mTime, mAudioManager.getCurrentFilePath());
                    }
                }
                // 改变状态 并释放资源
                reset();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops ancestors from intercepting the gesture, so a scrolling parent cannot take over
        // the hold and the ACTION_UP still reaches this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * reset the anim and the state
     */
    private void reset() {
        isRecording = false;
        isReady = false;
        mTime = 0;
        changeState(STATE_RECORD_NORMAL);
        // cancel also delivers onAnimationEnd; mTime was set to 0 above, so the 60-second branch
        // there stays inactive.
        mAnimator.cancel();
        mAnimator.end();
        mPercent = 0.0f;
        timeOver = false;
    }

    /**
     * Same as reset, but it leaves the animator alone because it runs from inside onAnimationEnd,
     * and it leaves isTotalTimeOVer set.
     */
    private void resetTimeOver() {
        isRecording = false;
        isReady = false;
        mTime = 0;
        changeState(STATE_RECORD_NORMAL);
        mPercent = 0.0f;
        timeOver = false;
    }

    /**
     * 判断是否要取消
     */
    private boolean wantToCancel(int x, int y) {
        // True when x lies outside the view's width or y lies more than 50 above or below it: with
        // height 200, y = 260 exceeds 250 and returns true.
        return x < 0 || x > getWidth()
                || y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL;
    }

    /**
     * 改变状态和UI
     */
    private void changeState(int state) {
        mCurState = state;
        switch (state) {
            case STATE_RECORD_NORMAL:
                setBackgroundResource(R.drawable.speak_n);
                break;
            case STATE_RECORDING:
                setBackgroundResource(R.drawable.speak_p);
                break;
            default:
                break;
        }
    }

    /**
     * 设置回调接口 录音完毕之后调用
     */
    public void setAudioFinishedListener(AudioFinishedListener audioFinishedListener) {
        this.mAudioFinishedListener = audioFinishedListener;
    }

    /**
     * 开始录制 开始动画
     */
    private void startAnimator() {
        // The 60000 ms duration matches the 60-second limit checked in onAnimationEnd; the
        // decelerating curve fills the arc quickly at first, so at 30 s it already sweeps about
        // 240 degrees.
        mAnimator.setDuration(60000);
        mAnimator.setInterpolator(new DecelerateInterpolator(0.8f));
        // This runs on every long press and again in wellPrepared, so old listeners are removed
        // first; otherwise callbacks would pile up and fire repeatedly.
        mAnimator.removeAllUpdateListeners();
        mAnimator.removeAllListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercent = (float) animation.getAnimatedValue();
                mTime = (int) Math.floor(animation.getCurrentPlayTime() * 1.0 / 1000);
                invalidate();
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only an end reached with mTime at 60 counts as the time limit; an end caused by
                // the cancel in reset sees mTime 0 and does nothing.
                if (!timeOver && mTime == 60) {
                    Log.i(TAG, "end" + timeOver + mTime);
                    timeOver = true;
                    isTotalTimeOVer = true;
                    Toast.makeText(getContext(), getResources().getString(R.string.recording_time_over),
                            Toast.LENGTH_SHORT).show();
                    mAudioManager.release();
                    if (mAudioFinishedListener != null) {
                        mAudioFinishedListener.onFinish(mTime, mAudioManager.getCurrentFilePath());
                    }
                    //改变状态，并释放功能
                    resetTimeOver();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }

    /**
     * dp → px
     */
    private int dip2px(Context context, float dpVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5
        // and gives 23.
        return (int) (dpVal * scale + 0.5f);
    }

    public void setARVisible() {
        isVisible = true;
        AnimationUtils.beginDelayedAnimationScale(this);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * isVisible records this state separately; hiding uses INVISIBLE, so the view keeps its layout
     * space.
     */
    public void setARGone() {
        isVisible = false;
        AnimationUtils.beginDelayedAnimationScale(this);
        this.setVisibility(View.INVISIBLE);
    }

    public boolean isARVisible() {
        return isVisible;
    }

    public boolean isARRecording() {
        return isRecording || isReady;
    }

    public void resetAudio() {
        MediaManager.reset();
        mAudioManager.cancelAudio();
    }

    public void releaseAudioResource() {
        reset();
    }

    public int getmCurState() {
        return mCurState;
    }


}
