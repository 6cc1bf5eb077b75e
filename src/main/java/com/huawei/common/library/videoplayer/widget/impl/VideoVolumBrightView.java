/*
 * Overlay widget that turns slide fractions into changes of the music stream volume or of the
 * hosting activity's window brightness, and shows the new level as a 16-star rating with a
 * matching icon and label. Each slide adds its offset to a starting level that is read once and
 * cached in mVolume or mBrightness. hideRootView clears both caches, so the next slide starts
 * again from the current system value. hideRootViewDelay posts a message to a main-thread handler,
 * and that message hides the view 500 ms later.
 */
package com.huawei.common.library.videoplayer.widget.impl;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.common.base.R;
import com.huawei.common.library.videoplayer.widget.inter.IVideoBright;
import com.huawei.common.library.videoplayer.widget.inter.IVideoVolum;
import com.huawei.common.utils.other.LogTools;

import java.lang.ref.WeakReference;

public class VideoVolumBrightView extends FrameLayout implements IVideoVolum, IVideoBright {
    private static final String TAG = "ExoPlayer.VideoVolumBrightView";

    private static final int FADE_OUT = 1;

    /**
     * Number of stars on the rating bar; the volume range and the brightness range are each split
     * into this many steps.
     */
    private static final int RATING_MAX = 16;

    /**
     * Delay in milliseconds before a FADE_OUT message hides the view.
     */
    private static final int sDefaultTimeout = 500;

    //声音
    private int mVolume = -1;
    /**
     * Together with mVolume above, holds the level at the start of the current gesture, with -1
     * meaning not yet read; each slide adds its offset to this cached value, not to the previous
     * result.
     */
    private float mBrightness = -1f;
    private AudioManager mAudioManager;

    private int     mMaxVolume;
    private UIHandler           uiHandler;
    private boolean             isViewAdd;

    /**
     * Units per star: with a maximum volume of 15, each star is 15 / 16 = 0.9375 volume steps, and
     * for brightness each star is 1 / 16 = 0.0625.
     */
    private float preRatingVolume;
    private float preRatingBrightness;

    private View mVolumeBrightnessLayout;
    private RatingBar       ratingBar;
    private ImageView       mOperationBg;
    private TextView tvwConfigFlag;

    public VideoVolumBrightView(Context context) {
        super(context);
        init();
    }

    public VideoVolumBrightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoVolumBrightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_op_volum_bright, this);

        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        ratingBar = (RatingBar) this.findViewById(R.id.ratingBar);
        tvwConfigFlag = (TextView)this.findViewById(R.id.tvwConfigFlag);
        // The view starts hidden, and hideRootView also clears both cached starting levels.
        hideRootView();
    }

    private void initData() {
        ratingBar.setNumStars(RATING_MAX);
        ratingBar.setStepSize(1.0f);

        uiHandler = new UIHandler(this);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Read once here; every volume slide clamps its result to this maximum.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        preRatingVolume = ((float) mMaxVolume) / RATING_MAX;
        preRatingBrightness = 1.0f / RATING_MAX;
        LogTools.i(TAG, "mMaxVolume:" + mMaxVolume + ",preRatingVolume:" + preRatingVolume + ", preRatingBrightness:" + preRatingBrightness);
    }

    @Override
    public boolean isAdd() {
        // True once getView has been called; nothing in this class sets it back to false.
        return isViewAdd;
    }

    /**
     * 设置音量大小
     */
    public void onVolumeSlide(float percent) {
        showRootView();

        // Only the first slide after a reset reads the system volume; later slides reuse it, so
        // the offset is measured from that starting point.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
            }
        }
        tvwConfigFlag.setText(getResources().getString(R.string.volume));
        // 变更幅度
        int index = (int) (percent * 2 * mMaxVolume) + mVolume;
        // The fraction is doubled, scaled to the volume range and added to the start level: with
        // max 15, start 5 and percent 0.2, index = 6 + 5 = 11, then clamped to 0..max.
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // 更改滑杆VIEW
        if (index == 0) {
            mOperationBg.setImageResource(R.drawable.icon_voice_not);
        } else {
            mOperationBg.setImageResource(R.drawable.icon_voice_normal);
        }
        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        LogTools.i(TAG, "change volume : " + index / preRatingVolume);
        // The rating is index divided by volume per star: 11 / 0.9375 = 11.73 rounds to 12 stars.
        ratingBar.setRating(Math.round(index / preRatingVolume));
    }

    /**
     * 滑动改变亮光
     */
    public void onBrightnessSlide(float percent) {
        Window window = null;
        // Brightness is set on a window, so the method acts only when the context is an Activity;
        // otherwise it returns before the view becomes visible.
        if (getContext() instanceof Activity) {
            window = ((Activity) getContext()).getWindow();
        } else {
            return;
        }
        showRootView();

        if (mBrightness < 0) {
            // A negative screenBrightness means the window follows the system setting, so a
            // non-positive value starts from 0.5, and a value between 0 and 0.01 is raised to
            // 0.01.
            mBrightness = window.getAttributes().screenBrightness;
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }

            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
        }
        tvwConfigFlag.setText(getResources().getString(R.string.brightness));
        mOperationBg.setImageResource(R.drawable.icon_bri);
        WindowManager.LayoutParams lpa = window.getAttributes();
        // As with volume, the fraction is doubled and added to the starting level: 0.5 + 0.1 * 2 =
        // 0.7, then clamped to 0.01..1.0.
        lpa.screenBrightness = mBrightness + percent*2 ;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        window.setAttributes(lpa);
        // 0.7 / 0.0625 = 11.2 rounds to 11 stars.
        ratingBar.setRating(Math.round(lpa.screenBrightness / preRatingBrightness));
    }

    public View getView() {
        // Marks the widget as handed out for adding to a parent, which isAdd then reports.
        isViewAdd = true;
        return this;
    }


    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public float getBrightness() {
        return mBrightness;
    }

    @Override
    public void resetBrihtness() {
        mVolume = -1;
    }

    @Override
    public void resetVolume() {
        mBrightness = -1;
    }

    public RelativeLayout.LayoutParams getViewLayoutParams() {
        // The parent must be a RelativeLayout; the widget is centred in it at its content size.
        RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lP.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lP;
    }

    @Override
    public void showRootView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideRootView() {
        setVisibility(GONE);
        // Clearing both cached starting levels makes the next slide re-read the current volume or
        // brightness.
        resetBrihtness();
        resetVolume();
    }

    public void hideRootViewDelay() {
        // Removing any pending FADE_OUT first restarts the timer, so the view hides 500 ms after
        // the latest call.
        uiHandler.removeMessages(FADE_OUT);
        uiHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
    }

    @Override
    public void onDestory() {
        // Drops every pending message, including a scheduled hide, so no hide runs after this
        // call.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A static class that holds only a weak reference, so a pending delayed message does not keep
     * the view alive; it is bound to the main looper, so view changes run on the UI thread.
     */
    public static class UIHandler extends Handler {
        WeakReference<VideoVolumBrightView> weakRef;

        public UIHandler(VideoVolumBrightView impl) {
            super(Looper.getMainLooper());
            weakRef = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoVolumBrightView impl = weakRef.get();
            // The view may be collected before a delayed message runs; in that case the message is
            // ignored.
            if (impl != null) {
                impl.handleUIMessage(msg);
            }
        }
    }

    private void handleUIMessage(Message msg) {
        switch (msg.what) {
            case FADE_OUT:
                hideRootView();
                break;
            default:
        }
    }
}
