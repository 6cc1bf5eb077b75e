/*
 * Base contract for the player's overlay widgets: show, hide now or after a delay, supply the view
 * and its centred layout parameters, and release resources on destroy.
 */
package com.huawei.common.library.videoplayer.widget.inter;

import android.view.View;
import android.widget.RelativeLayout;

public interface IView {

    public void showRootView();   //显示

    public void hideRootView();  //隐藏

    public void hideRootViewDelay();  //延时隐藏

    public View getView();

    public RelativeLayout.LayoutParams getViewLayoutParams(); //获取layoutParams参数布局，使用"layout_centerInParent" is true

    /**
     * 是否已经添加过
     */
    public boolean isAdd();


    /**
     * 销毁
     */
    void onDestory();

}
