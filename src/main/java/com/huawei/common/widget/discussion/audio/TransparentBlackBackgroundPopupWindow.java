/*
 * Base popup that dims the host activity while it is shown, by animating the window alpha from 1.0
 * to 0.6 over 200 ms on show and back to 1.0 on dismiss. The constructor gets the subclass's view
 * through getContentView and builds both animators, and both need mActivity. show sets the
 * starting alpha, cancels any running fade and calls showAtLocation, which subclasses may
 * override. onDismiss runs for every dismissal and starts the brightening fade.
 */
package com.huawei.common.widget.discussion.audio;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 带有透明背景的pop
 */
public abstract class TransparentBlackBackgroundPopupWindow extends PopupWindow
        implements PopupWindow.OnDismissListener, View.OnTouchListener {

    public Activity mActivity;
    private View mContentView;
    //透明度
    private static final float BACKGROUND_ALPHA_TRANSPARENT = 0.6f;
    private static final float BACKGROUND_ALPHA_OPAQUE = 1.0f;
    private static final int DURATION_ANIMATOR = 200;
    private ValueAnimator mShowBgAnimator;
    private ValueAnimator mDismissBgAnimator;

    /**
     * 构造并初始化PopupWindow
     *
     * @param activity activity
     */
    public TransparentBlackBackgroundPopupWindow(Activity activity) {
        // Must be assigned before iniPopupWindow, because subclass getContentView implementations
        // and initAnimator both read mActivity.
        mActivity = activity;
        iniPopupWindow();
    }

    /**
     * 初始化PopupWindow
     */
    private void iniPopupWindow() {
        mContentView = getContentView();
        //添加contentView
        this.setContentView(mContentView);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        //设置默认背景
        this.setBackgroundDrawable(new ColorDrawable());
        // 软键盘弹出时调整布局大小
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mShowBgAnimator = initAnimator(true);
        mDismissBgAnimator = initAnimator(false);
        //设置隐藏监听
        setOnDismissListener(this);
    }

    /**
     * 初始化动画
     * true:从1f的亮度到0.6f的亮度
     * false :从0.6f的亮度到1.0f的亮度
     */
    private ValueAnimator initAnimator(boolean show) {
        final float from, to;
        if (show) {
            from = BACKGROUND_ALPHA_OPAQUE;
            to = BACKGROUND_ALPHA_TRANSPARENT;
        } else {
            from = BACKGROUND_ALPHA_TRANSPARENT;
            to = BACKGROUND_ALPHA_OPAQUE;
        }
        // The attributes object is read once here and reused on every update, which writes the new
        // alpha and applies it to the window again.
        final WindowManager.LayoutParams lp = this.mActivity.getWindow().getAttributes();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(DURATION_ANIMATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                mActivity.getWindow().setAttributes(lp);
            }
        });
        return animator;
    }

    /**
     * 显示
     */
    public void show(Context act) {
        // Only an Activity context shows the popup, anchored to its decor view; any other context
        // does nothing.
        if (act instanceof Activity) {
            show(((Activity) act).getWindow().getDecorView());
        }
    }

    /**
     * 显示
     */
    public void show(View v) {
        final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        //改变透明度
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Resets alpha to 1.0, which matches the show animator's starting value.
        lp.alpha = BACKGROUND_ALPHA_OPAQUE;
        mActivity.getWindow().setAttributes(lp);

        //停止动画
        mDismissBgAnimator.cancel();
        // Both fades are cancelled so that a dismiss fade still running cannot keep raising the
        // alpha while the show fade lowers it.
        mShowBgAnimator.cancel();
        mShowBgAnimator.start();
        // Subclasses may override this to choose the position; the default places the popup at the
        // bottom center.
        showAtLocation(v);
    }

    /**
     * 显示在指定的View的中下
     */
    public void showAtLocation(View v) {
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 如果调用外部dismiss 也会走这里  这里一般监听返回事件和点击外部
     */
    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // The window is set to 0.6. The dismiss animator then starts from 0.6 and brightens to
        // 1.0.
        lp.alpha = BACKGROUND_ALPHA_TRANSPARENT;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        // Cancelling the show fade keeps it from darkening the window again while the dismiss fade
        // brightens it.
        mShowBgAnimator.cancel();
        mDismissBgAnimator.cancel();
        mDismissBgAnimator.start();
    }

    /**
     * 在内容区域内抬起时关闭
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The bounds come from the content view's left, top, right and bottom, in its parent's
        // coordinates; only an ACTION_UP inside them dismisses the popup.
        Rect rect = new Rect(mContentView.getLeft(), mContentView.getTop(), mContentView.getRight(), mContentView.getBottom());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        // Every event is reported as handled, wherever it lands.
        return true;
    }

    /**
     * 获得内容
     *
     * @return view
     */
    @Override
    public abstract View getContentView();


}
