package com.ralmeren.widget.jelly.inf;

/**
 * Callbacks fired when a pull past the top or bottom edge bounces back.
 */
public interface BouncingJellyListener {

    /**
     * 触发顶部回弹
     * @param translationY Y方向拉动的距离(单位是像素)
     */
    void onBouncingJellyTop(float translationY);

    /**
     * 触发底部回弹
     * @param translationY Y方向拉动的距离(单位是像素)
     */
    void onBouncingJellyBottom(float translationY);
}
