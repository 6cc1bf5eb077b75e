/*
 * Wraps a content view that is given in code. The content is added first and the state layouts
 * from initView after it, so they draw over the content. contentView must be non-null before any
 * show method is called.
 */
package com.huawei.common.widget.load;

import android.content.Context;
import android.view.View;

public class LoadingView extends AbsLoadingView {

    private static final String TAG = "LoadingView";

    public LoadingView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        if (this.contentView != null) {
            addView(this.contentView);
        }
        initView();
    }

}
