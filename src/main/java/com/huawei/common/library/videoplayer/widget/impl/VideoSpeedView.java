/*
 * Playback-speed picker built from five radio buttons, each tied by position to a speed string
 * from 0.75 to 2.0. A tap or a setSpeed call checks the matching button, updates the current speed
 * and its X-suffixed label, and passes the position, speed and label to every registered ISpeed.
 * The panel can be sized for full screen or a small player and shown or hidden with optional slide
 * and fade animations. hideRootViewDelay hides it three seconds later through a weakly held
 * main-looper handler.
 */
package com.huawei.common.library.videoplayer.widget.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.common.base.R;
import com.huawei.common.library.videoplayer.widget.inter.ISpeed;
import com.huawei.common.library.videoplayer.widget.inter.IVideoSpeed;
import com.huawei.common.utils.other.LogTools;
import com.huawei.common.widget.other.SwitchButton;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSpeedView extends FrameLayout implements IVideoSpeed {

    private static final String TAG = "ExoPlayer.SpeedSettingView";

    public static final String defaultSpeed = "1.0";

    public static final String speedXChart = "X";

    public static final int ANIMATION_DURATION_MS = 500;

    private static final int FADE_OUT = 1;

    private static final int sDefaultTimeout = 3000; // 控制栏延时3秒后消失显示

    /**
     * multiples and ids are parallel arrays: index i holds the speed string and the id of the
     * radio button that shows it.
     */
    private String[] multiples = new String[5];

    private int[] ids = new int[5];

    private String currentSpeed = defaultSpeed;

    /**
     * Always the current speed followed by X, e.g. 1.25X; listeners receive it as the display
     * label.
     */
    private String currentSpeedFlag = defaultSpeed + speedXChart;

    private boolean isViewAdded;

    /**
     * Records the needCallBack flag of the last setSpeed call; taps on the buttons do not read it
     * and notify listeners regardless.
     */
    private boolean enableCallBack = true;

    private TextView title;

    private SwitchButton switchButton;

    private RadioGroup rgp_multiple_speed;

    private boolean enableVisibilityAnimation = false;

    private UIHandler uiHandler; // to show ui handler

    /**
     * After init, deviceWidth holds the shorter screen side and deviceHeight the longer, whatever
     * the orientation at that moment.
     */
    private int deviceWidth;

    private int deviceHeight;

    // 将选中的倍速通知给外部监听
    private View.OnClickListener rbSpeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogTools.i(TAG, "on speed selected id = " + v.getId());
            if (v instanceof RadioButton) {
                // Clearing before checking keeps the RadioGroup to a single checked button.
                rgp_multiple_speed.clearCheck(); // unselect old
                rgp_multiple_speed.check(v.getId());
                // The current speed and its label change only when at least one listener is
                // registered; with none, just the checked button moves.
                if (!speeds.isEmpty()) {
                    // An id not in ids maps to position 0, the 0.75 entry.
                    int position = findPositionWithResId(v.getId());
                    if (position >= 0 && position < multiples.length) {
                        currentSpeed = multiples[position];
                        currentSpeedFlag = multiples[position] + speedXChart;
                        for (ISpeed speed : speeds) {
                            speed.onSpeedSelected(position, multiples[position], currentSpeedFlag);
                        }
                    }
                }
            }
        }
    };

    private final CopyOnWriteArrayList<ISpeed> speeds = new CopyOnWriteArrayList<>();

    /**
     * Fills both arrays; it must run before initViews and any setSpeed call, which index into
     * them.
     */
    public void initSpeedDatas() {

        multiples[0] = "0.75";
        multiples[1] = "1.0";
        multiples[2] = "1.25";
        multiples[3] = "1.5";
        multiples[4] = "2.0";


        ids[0] = R.id.rb_speed_1;
        ids[1] = R.id.rb_speed_2;
        ids[2] = R.id.rb_speed_3;
        ids[3] = R.id.rb_speed_4;
        ids[4] = R.id.rb_speed_5;
    }

    private void initViews(String[] multiples) {
        int i = 0;
        // Walks ids in order with a running index, so button ids[i] is labelled multiples[i] plus
        // X; the third button reads 1.25X.
        for (int id : ids) {
            ((RadioButton) findViewById(id)).setText(multiples[i] + speedXChart);
            findViewById(id).setOnClickListener(rbSpeedClick);
            i++;
        }
    }

    private int findPositionWithResId(int resId) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == resId) {
                return i;
            }
        }
        return 0;
    }

    // find speed level with level
    private int findSpeedLevelWithLevel(String level) {
        for (int i = 0; i < multiples.length; i++) {
            if (multiples[i].equalsIgnoreCase(level))
                return i;
        }
        return 0;
    }

    public static class UIHandler extends Handler {
        WeakReference<VideoSpeedView> weakRef;

        public UIHandler(VideoSpeedView activity) {
            // Bound to the main looper so FADE_OUT is handled on the UI thread whichever thread
            // posted it.
            super(Looper.getMainLooper());
            this.weakRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoSpeedView ref = weakRef.get();
            if (ref != null) {
                ref.handleUIMessage(msg);
            }
        }
    }

    private void handleUIMessage(Message msg) {
        switch (msg.what) {
            case FADE_OUT:
                hideRootView();
                break;
        }
    }

    public VideoSpeedView(Context context) {
        this(context, null);
    }

    public VideoSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initSpeedDatas();
        // The arrays are filled before inflating, and initViews runs only after the layout exists,
        // since it looks the buttons up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.video_speed_setting, this);

        rgp_multiple_speed = (RadioGroup) findViewById(R.id.rgp_multiple_speed);
        title = (TextView) findViewById(R.id.title);
        switchButton = (SwitchButton) findViewById(R.id.switch_btn);
        initViews(multiples);
        uiHandler = new UIHandler(this);
        // Starts hidden; the panel only appears through showRootView or toggleVisiable.
        hideRootView();

        // Checks the 1.0 button at index 1; no listener can be registered yet during construction,
        // so nothing is notified.
        setSpeed(defaultSpeed);
        deviceWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Swapping makes the fullscreen sizes in setSpeedLayout independent of the orientation the
        // view was created in.
        if (deviceWidth > deviceHeight) {
            int temp = deviceWidth;
            deviceWidth = deviceHeight;
            deviceHeight = temp;
        }
    }

    public void setSwitch(boolean ischecked) {
        if (switchButton != null) {
            switchButton.setChecked(ischecked);
        }
    }

    public void setSwitchListener(SwitchButton.OnCheckedChangeListener cb) {
        if (switchButton != null) {
            switchButton.setOnCheckedChangeListener(cb);
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitle(int titleId) {
        title.setText(titleId);
    }

    // add speed listener
    @Override
    public void addSpeed(ISpeed iSpeed) {
        speeds.add(iSpeed);
    }

    // remove speed listener
    @Override
    public void removeSpeed(ISpeed iResolution) {
        speeds.remove(iResolution);
    }

    // whether the view has been added
    @Override
    public boolean isAdd() {
        return isViewAdded;
    }

    // get current speed
    @Override
    public String getSpeed() {
        return currentSpeed;
    }

    // get current speed flag
    @Override
    public String getSpeedFlag() {
        return currentSpeedFlag;
    }

    // return speed view
    @Override
    public View getView() {
        isViewAdded = true;
        return this;
    }

    // 设置倍速选着层的布局(是在全屏还是小屏播放)
    @Override
    public void setSpeedLayout(boolean isFullScreen) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isFullScreen) {
            // Full screen uses half the shorter side for height and seven tenths of the longer
            // side for width, with integer division; on a 1080 by 2340 screen that gives 540 by
            // 1638 pixels.
            layoutParams.height = deviceWidth * 1 / 2;
            layoutParams.width = deviceHeight * 7 / 10;
        } else {
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.dp_120);
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_325);
        }
        // Replaces any earlier params, with the explicit sizes overriding MATCH_PARENT; the
        // centring rule works only inside a RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        invalidate();
        requestLayout();
    }

    // return layout params
    @Override
    public RelativeLayout.LayoutParams getViewLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setSpeed(String speedLevel) {
        setSpeed(speedLevel, true);
    }

    @Override
    public void setSpeed(String currentSpeed, boolean needCallBack) {
        this.currentSpeed = currentSpeed;
        this.currentSpeedFlag = currentSpeed + speedXChart;
        this.enableCallBack = needCallBack;
        // For a string not in multiples, position becomes 0: setSpeed("3.0") stores 3.0 and 3.0X
        // but checks the 0.75 button and notifies listeners with position 0, speed 0.75 and label
        // 3.0X.
        int position = findSpeedLevelWithLevel(currentSpeed);
        if (position >= 0 && position < multiples.length) {
            rgp_multiple_speed.clearCheck(); // unselect old
            rgp_multiple_speed.check(ids[position]);
            if (enableCallBack) {
                for (ISpeed speed : speeds) {
                    speed.onSpeedSelected(position, multiples[position], currentSpeedFlag);
                }
            } else {
                LogTools.d(TAG, "not to callback currentSpeed = " + this.currentSpeed);
            }
        }
    }

    @Override
    public void showRootView() {
        if (enableVisibilityAnimation) {
            // Shown by sliding up 80 pixels while fading from 0.3 to full opacity over 500 ms.
            Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
            Animation translateAnimation = new TranslateAnimation(0, 0, 80f, 0);
            translateAnimation.setDuration(ANIMATION_DURATION_MS);
            alphaAnimation.setDuration(ANIMATION_DURATION_MS);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            startAnimation(animationSet);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void hideRootView() {
        // Returning early when already GONE keeps a repeated hide from replaying the exit
        // animation.
        if (getVisibility() == GONE) {
            return;
        }
        if (enableVisibilityAnimation) {
            // The exit animation runs in half the time, 250 ms, moving down 80 pixels and fading
            // to 0.3.
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
            Animation translateAnimation = new TranslateAnimation(0, 0, 0, 80f);
            translateAnimation.setDuration(ANIMATION_DURATION_MS / 2);
            alphaAnimation.setDuration(ANIMATION_DURATION_MS / 2);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            startAnimation(animationSet);
        }
        setVisibility(GONE);
    }

    @Override
    public void hideRootViewDelay() {
        // Removing the pending FADE_OUT first makes each call restart the three-second countdown.
        uiHandler.removeMessages(FADE_OUT);
        uiHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
    }

    @Override
    public void toggleVisiable() {
        // INVISIBLE counts as not visible here, so toggling from INVISIBLE shows the panel.
        if (getVisibility() == VISIBLE) {
            hideRootView();
        } else {
            showRootView();
        }
    }

    @Override
    public void enableVisibilityAnimation(boolean enable) {
        this.enableVisibilityAnimation = enable;
    }

    @Override
    public void onDestory() {
        // Clears every pending message, including a scheduled FADE_OUT, so no hide runs after
        // teardown.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
