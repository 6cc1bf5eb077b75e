/*
 * Loading view declared in XML, whose first declared child becomes the content that the state
 * layouts cover.
 */
package com.huawei.common.widget.load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoadingViewInLayout extends AbsLoadingView {

    private static final String TAG = "LoadingViewInLayout";

    public LoadingViewInLayout(Context context) {
        super(context);
    }

    public LoadingViewInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingViewInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onFinishInflate runs after the XML children are added, so child 0 is the declared content.
     * With no children, a detached empty View is used so that the show methods still have a
     * content to hide, and initView runs last so that the state layouts are placed above the
     * content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 1) {
            contentView = getChildAt(0);
        } else {
            contentView = new View(getContext());
        }

        initView();


    }

}
