/*
 * Describes an overlay view that can be shown, hidden, checked with isAdd and asked for its
 * RelativeLayout params, plus shared message and duration constants.
 */
package com.huawei.common.library.videoplayer.contract

import android.view.View
import android.widget.RelativeLayout

interface IView {

  fun getViewLayoutParams(): RelativeLayout.LayoutParams?

  fun getView(): View

  fun hideRootView()

  fun isAdd(): Boolean

  fun showRootView()

  companion object {
    const val MSG_NOTIFY = 0
    const val DURATION_ANIMATOR: Long = 500
    const val DURATION_SHOW: Long = 3000
  }
}
