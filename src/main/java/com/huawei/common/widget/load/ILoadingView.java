/*
 * Contract for a view that switches a content area between loading, request-error,
 * network-unavailable and empty-data displays. Each display has show and hide calls, and there are
 * also reset and access to the retry listener. OnTryListener receives the button clicks from those
 * displays.
 */
package com.huawei.common.widget.load;

import android.widget.TextView;

public interface ILoadingView {

    /**
     * 显示加载时样式
     */
    void showLoadBegin();

    /**
     * visibilityOfContent is a View visibility constant applied to the content while loading; in
     * AbsLoadingView the no-argument form passes GONE.
     */
    void showLoadBegin(int visibilityOfContent);

    /**
     * 隐藏加载时样式
     */
    void hideLoadBegin();

    /**
     * 显示请求失败时样式
     */
    void showRequestException();

    /**
     * 隐藏请求失败样式
     */
    void hideRequestException();

    void showNetworkDisable();

    /**
     * 隐藏网络不可用样式
     */
    void hideNetworkDisable();

    void showDataEmpty();

    /**
     * 显示自定义没有数据的样式
     *
     * @param text         提示文字
     * @param buttonText   按钮文字
     * @param imageResId   图片id
     * @param isHiddenBtn  是否隐藏按钮
     */
    void showCustomNoData(String text, String buttonText, int imageResId, boolean isHiddenBtn);



    /**
     * 隐藏数据为空的样式
     */
    void hideDataEmpty();

    void onLoadingComplete();


    /**
     * 还原加载框架
     */
    void reset();


    OnTryListener getOnTryListener();

    void setOnTryListener(ILoadingView.OnTryListener onTryListener);


    TextView getEmptyView();


    TextView getEmptyView2();

    public static interface OnTryListener {
        void onRequestExceptionTry();

        void onNetworkDisableTry();

        void onEmptyDataHandler();

    }

}
