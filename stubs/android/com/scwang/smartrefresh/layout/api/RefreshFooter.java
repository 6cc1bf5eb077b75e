// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter), which no registry serves: the part shown below the content while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Shows (true) or leaves the "no more data" state; returns true when the footer shows that state itself. */
    boolean setNoMoreData(boolean noMoreData);
}
