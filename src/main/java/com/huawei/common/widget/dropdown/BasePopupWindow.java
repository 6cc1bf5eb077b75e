/*
 * An abstract PopupWindow that takes its content from the subclass's getContentView() during
 * construction. It is focusable, closes on outside touches, and leaves placement to
 * showAtLocation(View). show(Context) uses an Activity's decor view as the parent and shows
 * nothing for any other context. onDismiss is an empty hook, and onTouch only acts where a
 * subclass registers this window as a touch listener.
 */
package com.huawei.common.widget.dropdown;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 类描述：PopupWindow基类
 */
public abstract class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener,
        View.OnTouchListener {
    public Activity mActivity;
    protected View mContentView;

    public BasePopupWindow(Activity mActivity) {
        this.mActivity = mActivity;
        // iniPopupWindow calls the abstract getContentView() while the subclass constructor has
        // not yet run, so subclass fields are still unset then.
        iniPopupWindow();
    }

    /**
     * 初始化popupWindow
     */
    private void iniPopupWindow() {
        mContentView = getContentView();
        setContentView(mContentView);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        // An empty ColorDrawable gives the popup a transparent background, which PopupWindow
        // relies on to handle outside touches.
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {

    }

    public void show(Context context) {
        if (context instanceof Activity) {
            show(((Activity) context).getWindow().getDecorView());
        }
    }

    public void show(View parent) {
        showAtLocation(parent);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dismisses on a finger-up inside the content's bounds. Returning true consumes every
        // touch event, whatever its position.
        Rect rect = new Rect(mContentView.getLeft(), mContentView.getTop(), mContentView.getRight(),
                mContentView.getBottom());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    public abstract View getContentView();

    public abstract void showAtLocation(View parent);
}
