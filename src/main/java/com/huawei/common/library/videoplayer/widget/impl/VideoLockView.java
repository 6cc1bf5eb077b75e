/*
 * Floating lock toggle for the player that flips a locked flag on each tap, tells every registered
 * ILock to enter or leave lock mode, and then shows its icon briefly. Each show posts a FADE_OUT
 * message to a main-looper handler, which hides the icon three seconds later unless another show
 * restarts the timer. The handler holds the view only weakly, and onDestory drops any pending
 * message. getView marks the view as added so the host can check isAdd.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.common.base.R;
import com.huawei.common.library.videoplayer.widget.inter.ILock;
import com.huawei.common.library.videoplayer.widget.inter.IVideoLock;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoLockView extends FrameLayout implements IVideoLock {

    private static final int FADE_OUT = 1;

    private static final int sDefaultTimeout = 3000;    //3s消息消失

    private boolean isViewAdd;

    private ImageView lockView;

    private boolean isLock; // 锁定屏幕

    public boolean isShow = false; // 是否显示

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is running.
     */
    private final CopyOnWriteArrayList<ILock> locks = new CopyOnWriteArrayList<>();

    private UIHandler uiHandler; // to show ui handler

    public VideoLockView(Context context) {
        this (context, null);
    }

    public VideoLockView(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public VideoLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void addLock(ILock iLock) {
        locks.add(iLock);
    }

    @Override
    public void removeLock(ILock iLock) {
        locks.remove(iLock);
    }

    @Override
    public boolean isAdd() {
        return isViewAdd;
    }

    @Override
    public View getView() {
        isViewAdd = true;
        return this;
    }

    @Override
    public RelativeLayout.LayoutParams getViewLayoutParams() {
        // Pins the icon to the left edge, centred vertically, with a dp_20 margin; the rules only
        // take effect inside a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_20);
        return params;
    }

    @Override
    public boolean isLocked() {
        return isLock;
    }

    @Override
    public void onDestory() {
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showRootView() {
        // The drawable is picked from the lock state on every show, so the icon matches the state
        // after a toggle or reset.
        lockView.setVisibility(View.VISIBLE);
        isShow = true;
        if (isLocked()) {
            lockView.setImageResource(R.drawable.video_lock);
        } else {
            lockView.setImageResource(R.drawable.video_unlock);
        }
    }

    @Override
    public void hideRootView() {
        isShow = false;
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        lockView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideRootViewDelay() {
        // Removing the pending FADE_OUT first makes each call restart the three-second countdown
        // instead of stacking hides.
        uiHandler.removeMessages(FADE_OUT);
        uiHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_op_lock, this);
        // Must follow the inflate call, since the ImageView only exists once the layout is
        // attached; setListener relies on it too.
        lockView = (ImageView) findViewById(R.id.ivw_lock_flag);
        setListener();
        uiHandler = new UIHandler(this);
        hideRootView();
    }

    private void setListener() {
        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLockView();
            }
        });
    }

    /**
     * Notifies every listener with exitLockMode even when the view was already unlocked, so it
     * forces a known state.
     */
    public void resetLockStatus() {
        isLock = false;
        hideRootView();
        lockView.setImageResource(R.drawable.video_unlock);
        for (ILock lock : locks) {
            lock.exitLockMode();
        }
    }

    public void onClickLockView() {
        if (locks != null) {
            if (isLock) {
                isLock = false;
                for (ILock lock : locks) {
                    lock.exitLockMode();
                }
            } else {
                isLock = true;
                for (ILock lock : locks) {
                    lock.setLockMode();
                }
            }
            // Showing after the toggle redraws the icon for the new state and schedules the
            // auto-hide.
            showLockIcon();
        }
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    @Override
    public void showLockIcon() {
        showRootView();
        hideRootViewDelay();
    }

    private void handleUIMessage(Message msg) {
        switch (msg.what) {
            case FADE_OUT:
                hideRootView();
                break;
        }
    }

    public static class UIHandler extends Handler {
        WeakReference<VideoLockView> weakRef;

        public UIHandler(VideoLockView activity) {
            super(Looper.getMainLooper());
            this.weakRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is reached only through the weak reference, so a message that fires after
            // the view is collected is ignored.
            VideoLockView ref = weakRef.get();
            if (ref != null) {
                ref.handleUIMessage(msg);
            }
        }
    }
}
