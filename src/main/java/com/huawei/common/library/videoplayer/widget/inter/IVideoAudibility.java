/*
 * Contract for a widget that is built from four audibility strings, can be shown or hidden, and
 * reports a selection to the IAudibility listeners registered on it.
 */
package com.huawei.common.library.videoplayer.widget.inter;

/**
 * 声音设置组件接口
 */
public interface IVideoAudibility extends IView {

    public void setAudibilityFlag(int flag);

    public String getAudibilityFlag(int audibility);

    /**
     * 设置流畅模式
     *
     * @param flag 是否显示清晰度的选择,ture为显示
     */
    public void setVideoDefinitionLayout(boolean flag);

    /**
     * 获取视频码率的描述，比如：高清……
     */
    public String getVideoDefinitionLevel();

    /**
     * 构建数据
     */
    public void buildData(String sourceAudibility, String smoothAudibility, String standardAudibility,String higherAudibility);

    /**
     * 判断是否为空
     */
    public boolean isAudibilityEmpty();

    /**
     * 显示、隐藏控制
     */
    public void toggleVisiable();

    /**
     * 添加监听器
     *
     * @param listener 网速监听器
     */
    public void addAudibility(IAudibility listener);

    /**
     * 移除监听器
     *
     * @param listener 网速监听器
     */
    public void removeAudibility(IAudibility listener);

    /**
     * Level constants numbered 0 to 3; FASTER below shares the value 0 with DEFAULT.
     */
    public static final int DEFAULT = 0;
    public static final int SMOOTH = 1;
    public static final int STANDARD = 2;
    public static final int HIGHT = 3;

    public static final int FASTER = 0;
}
