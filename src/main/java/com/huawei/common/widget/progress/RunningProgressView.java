/*
 * Compound view that shows a progress bar with a moving indicator and a percentage label, plus an
 * animated running GIF. run animates the value from 0 to the target over one second; each
 * animation frame goes through setProgress, which updates the bar, moves the indicator and
 * rewrites the label. deinit stops an animation still in progress.
 */
package com.huawei.common.widget.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.common.base.R;
import com.huawei.common.utils.image.GlideUtils;
import com.huawei.common.widget.other.CornerProgressBar;
import com.huawei.common.widget.other.IProgress;

public class RunningProgressView extends FrameLayout implements IProgress {
    private Context mContext;

    private CornerProgressBar mProgressBar;
    private TextView mProgressText;
    private RelativeLayout mIndicator;
    /**
     * One animator reused by every run call; init creates it, so it exists before run or deinit
     * can be called.
     */
    private ValueAnimator mAnimator;

    public RunningProgressView(@NonNull Context context) {
        this(context, null);
    }

    public RunningProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunningProgressView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated into this view before init looks up its children.
        LayoutInflater.from(context).inflate(R.layout.layout_running, this);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        mProgressBar = findViewById(R.id.progressBar);
        mProgressText = findViewById(R.id.progressText);
        mIndicator = findViewById(R.id.indicator);

        mAnimator = new ValueAnimator();
        mAnimator.setTarget(this);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // run gives the animator int values, so the animated value is an Integer.
                setProgress((Integer) animation.getAnimatedValue());
            }
        });

        GlideUtils.loadSimpleGif(context, R.drawable.icon_running,
                (ImageView) findViewById(R.id.running));
    }


    public void deinit() {
        if (mAnimator != null && mAnimator.isRunning()) {
            // end jumps the animation to its final value, so the bar finishes at the target rather
            // than stopping midway.
            mAnimator.end();
        }
    }

    public void run(int percent) {
        // Each call restarts from 0, even if the bar already shows progress.
        mAnimator.setIntValues(0, percent);
        mAnimator.setDuration(1000);
        mAnimator.start();
    }

    @Override
    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        // The formatted resource string gets a '%' appended after the progress value.
        String percentage = mContext.getString(R.string.edx_learn_percentage, progress) + '%';
        // Indicator offset is the bar's measured width scaled by progress/max, e.g. 300 px and 40
        // of 100 gives 120 px; integer division drops fractions, and before measurement the width
        // is 0 so the indicator stays at the start.
        int currentPoint = (mProgressBar.getMeasuredWidth() * progress) / mProgressBar.getMax();
        mProgressBar.setProgress(progress);
        mIndicator.setTranslationX(currentPoint);
        mProgressText.setText(percentage);
    }

    @Override
    public int getProgress() {
        return mProgressBar.getProgress();
    }

    @Override
    public int getMax() {
        return mProgressBar.getMax();
    }
}
