/*
 * Callback for a video title bar that adds left and right button clicks to plain view clicks.
 */
package com.huawei.common.library.videoplayer.listener;

import android.view.View;

public interface IVideoTitleListener extends View.OnClickListener {

    void onLeftBtnClick(View view);

    void onRightBtnClick(View view);

}
