package com.huawei.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView inside a pager: it keeps horizontal drags while the page can still scroll that way and
 * lets the pager take them at the page's edge.
 */
public class PagerWebView extends WebView {
    private float downX;

    public PagerWebView(Context context) {
        super(context);
    }

    public PagerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // dx > 0 drags right, which scrolls the content left (direction -1)
                boolean canScroll = canScrollHorizontally(dx > 0 ? -1 : 1);
                getParent().requestDisallowInterceptTouchEvent(canScroll);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
