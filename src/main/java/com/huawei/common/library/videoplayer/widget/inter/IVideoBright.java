/*
 * Widget contract for changing screen brightness by a slide fraction.
 */
package com.huawei.common.library.videoplayer.widget.inter;

public interface IVideoBright extends IView {

      void onBrightnessSlide(float percent);

      float getBrightness();

      void resetBrihtness();
}
