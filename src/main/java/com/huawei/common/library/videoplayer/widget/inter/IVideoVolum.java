/*
 * Volume widget contract: a slide fraction changes the volume, which can be read or reset.
 */
package com.huawei.common.library.videoplayer.widget.inter;

/**
 * 音量设置接口
 */
public interface IVideoVolum extends IView {
      void onVolumeSlide(float percent);
      int getVolume();
      void resetVolume();
}
