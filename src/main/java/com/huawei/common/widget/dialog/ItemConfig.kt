/*
 * Holds the text color and size resource ids plus gravity that dialog rows and buttons apply to
 * their text.
 */
package com.huawei.common.widget.dialog

import android.view.Gravity
import androidx.annotation.ColorRes
import com.huawei.common.base.R

class ItemConfig {
    @ColorRes
    var textColor: Int = R.color.x333333
    var textSize: Int = R.dimen.sp_16
    var gravity: Int = Gravity.START or Gravity.CENTER_VERTICAL
}
