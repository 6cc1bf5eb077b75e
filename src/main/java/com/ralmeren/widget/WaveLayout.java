/*
 * Hosts a background image and a wave view loaded from a layout, and animates the wave's progress
 * from zero up to a target when start is called. The constructors inflate the layout into this
 * frame, then init finds both children and builds a ValueAnimator whose updates feed setProgress.
 * start runs only while the showAnimation flag is set and clears it, so one animation plays per
 * enabling.
 */
package com.ralmeren.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralmeren.baselibrary.R;

public class WaveLayout extends FrameLayout {

    ImageView bgImageView;
    WaveView waveView;

    private ValueAnimator mAnimator;
    /**
     * One-shot gate for start; it is cleared on the first animated start and set again only
     * through setShowAnimation.
     */
    private boolean showAnimation = true;

    //inflate layout_wave.xml
    public WaveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_wave, this);
        init();
    }

    public WaveLayout(Context context) {
        this(context, null);
    }

    public WaveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        bgImageView = findViewById(R.id.iv_wave_bg);
        waveView = findViewById(R.id.waveViewCircle);

        mAnimator = new ValueAnimator();
        mAnimator.setTarget(this);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast holds because start gives the animator int values.
                setProgress((int) animation.getAnimatedValue());
            }
        });
    }
    public void release() {
        if (mAnimator!=null&&mAnimator.isRunning()){
            // end jumps to the final value, so the wave shows the target progress instead of
            // stopping part-way.
            mAnimator.end();
        }
    }
    public void start(int progress) {
        if (showAnimation) {
            showAnimation = false;
            mAnimator.setIntValues(0, progress);
            // Fifty milliseconds per progress unit, e.g. a target of 60 animates over 3000 ms.
            mAnimator.setDuration(progress * 100 / 2);
            mAnimator.start();
        }
    }
    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setBgImageView(int resId) {
        this.bgImageView.setImageResource(resId);
    }

    public void setWaveColor(int color) {
        waveView.setWaveColor(color);
    }

    public void setProgress(int progress) {
        waveView.setmProgress(progress);
    }


}
