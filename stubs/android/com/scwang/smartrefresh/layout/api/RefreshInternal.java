// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshInternal), which no registry serves: a header or footer part of the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    View getView();

    /** The refresh (header) or load-more (footer) starts; height is the part's height. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh or load-more ends; returns how long (ms) the part still needs before it is hidden. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
