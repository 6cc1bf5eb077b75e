/*
 * Dialog that shows a seek target and the total duration as time text, reusing one StringBuilder
 * and Formatter for both values.
 */
package com.huawei.common.library.videoplayer.dialog

import android.content.Context
import android.widget.TextView

import com.google.android.exoplayer2.util.Util
import com.huawei.common.base.R

import java.util.Formatter
import java.util.Locale

class SeekDialog(context: Context) : BaseVideoDialog(context) {
  private val builder = StringBuilder()
  private val formatter = Formatter(builder, Locale.getDefault())

  override fun getLayoutId(): Int {
    return R.layout.layout_video_seek
  }

  fun setTimeValue(seekTime: Long, totalTime: Long) {
    // Util.getStringForTime resets the builder and formats milliseconds, so 65000 becomes 01:05
    // and 3725000 becomes 1:02:05.
    val currentTime = Util.getStringForTime(builder, formatter, seekTime)
    val total = Util.getStringForTime(builder, formatter, totalTime)
    // Before initDialog, mContentView is null and both texts are skipped.
    this.mContentView?.findViewById<TextView>(R.id.tvw_currenttime_fling)?.text = currentTime
    this.mContentView?.findViewById<TextView>(R.id.tvw_totaltime_fling)?.text = total
  }
}
