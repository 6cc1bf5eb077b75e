/*
 * Callback that receives a chosen video format, flag and audibility string.
 */
package com.huawei.common.library.videoplayer.widget.inter;

/**
 * 网络带宽监听接口
 */
public interface IAudibility {

    public void onAudibilitySeleted(String videoFormat, int videoFlag, String audibility);
}
