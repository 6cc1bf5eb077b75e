package com.huawei.common.library.videoplayer.widget.inter;

/**
 * 播放速度监听接口
 */
public interface ISpeed {

    /**
     * @param speedDesc  用于显示的倍数，比如1.5X
     * @param realPitch  用于构建PlaybackParameters的
     */
    public void onSpeedSelected(int realSpeed, String realPitch, String speedDesc);
}
