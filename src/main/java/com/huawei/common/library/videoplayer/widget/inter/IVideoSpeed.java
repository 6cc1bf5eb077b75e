/*
 * Contract for a playback-speed widget that stores the speed as a string, can show or hide its
 * layout, and reports selections to ISpeed listeners.
 */
package com.huawei.common.library.videoplayer.widget.inter;

public interface IVideoSpeed extends IView {

    public String getSpeedFlag();

    /**
     * Interface fields are implicitly static and final, so these are shared constants of 1.0.
     */
    public float defaultSpeed = 1.0f;
    public float defaultPitch = 1.0f;

    /**
     * 启用或者禁用按钮灰度动画
     */
    public void enableVisibilityAnimation(boolean enable);

    public void setSpeed(String realSpeed,boolean isCallback);
    public void setSpeed(String realSpeed);
    public String getSpeed();

    public void toggleVisiable();

    public void addSpeed(ISpeed listener);

    public void removeSpeed(ISpeed listener);

    /**
     * 隐藏、显示倍速布局
     */
    public void setSpeedLayout(boolean show);
}
