/*
 * Lets a touch-down on an AppBarLayout stop a fling that is still running. The constructor that
 * takes attributes creates an OverScroller and writes it by reflection into the field "scroller",
 * declared on the class three levels above the runtime class, so the base behavior's fling runs on
 * a scroller this class can check. onNestedPreScroll records the latest nested-scroll target. On
 * ACTION_DOWN, onInterceptTouchEvent either aborts that scroller or cancels a settling
 * RecyclerView target, and consumes the event when it does either.
 */
package org.soltenex.mobile.util.helper;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class CustomBehavior extends AppBarLayout.Behavior {

    private static final String TAG = "CustomBehavior";

    private OverScroller mScroller;
    private View mTarget;

    /**
     * This constructor skips initScroller, so mScroller stays null and only the null check in
     * onInterceptTouchEvent keeps the down handling working.
     */
    public CustomBehavior() {

    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context) {
        mScroller = new OverScroller(context);

        /**
         * 反射拿到三层之上的父类中的 scroller 字段，替换为我们自定义的。
         */
        Class parentClazz = getClass().getSuperclass();
        if (parentClazz == null) {
            return;
        }
        Class grandClazz = parentClazz.getSuperclass();
        if (grandClazz == null) {
            return;
        }
        Class grandParentClazz = grandClazz.getSuperclass();
        if (grandParentClazz == null) {
            return;
        }
        try {
            // getDeclaredField looks only at that exact class, not its parents. If the field is
            // absent or not writable, the exception is printed and the base behavior keeps its own
            // scroller.
            Field field = grandParentClazz.getDeclaredField("scroller");
            field.setAccessible(true);
            field.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {// 按下时拦截掉，如果滚动尚未停止,则停掉
            if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation();
                return true;
            }
            // mTarget is null until the first nested pre-scroll, and instanceof is false for null,
            // so this branch is skipped until a target is recorded.
            if (mTarget instanceof RecyclerView
                    && ((RecyclerView) mTarget).getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {

                // 对于正在 Fling 的 RecyclerView，
                // 通过向recyclerview发送一个取消的事件来实现停止的操作
                mTarget.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL,
                        0, 0, 0));
                return true;
            }

        }
        // All other events, including downs with nothing to stop, go through the base behavior
        // unchanged.
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Stored after the base call, so the next ACTION_DOWN can cancel whichever view scrolled
        // most recently.
        mTarget = target;
    }
}
