/*
 * A video key frame: a URL to show and the popup time, in "hh:mm:ss", "mm:ss" or "ss" form. Both
 * fields are used for equality and hashing, but ordering uses only the popup time converted to
 * seconds.
 */
package com.huawei.common.base.model.course

import com.google.gson.annotations.SerializedName
import com.huawei.common.utils.other.NumberHelper
import java.io.Serializable

class VideoKeyFrame : Serializable, Comparable<VideoKeyFrame> {
  /**
   * "render_url": "https://www.baidu.com/",
   */
  @SerializedName("render_url")
  var renderUrl: String? = null

  /**
   * "popup_time": "00:00:10"
   */
  @SerializedName("popup_time")
  var popupTime: String? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The exact-class check means an instance of a subclass never equals a plain VideoKeyFrame,
    // even with the same field values.
    if (other == null || this.javaClass != other.javaClass) return false
    val that = other as VideoKeyFrame
    if (renderUrl != that.renderUrl) {
      return false
    }
    return popupTime == that.popupTime
  }

  /**
   * Combines both fields with the usual 31 multiplier, so instances that are equal under equals
   * get equal hashes; a null field contributes 0.
   */
  override fun hashCode(): Int {
    var result = renderUrl?.hashCode() ?: 0
    result = 31 * result + (popupTime?.hashCode() ?: 0)
    return result
  }

  /**
   * Converts popupTime to seconds. "01:02:03" gives 3600+120+3=3723, "02:05" gives 125 and "7"
   * gives 7. A null popupTime gives 0.
   */
  fun getFormatPopupTime(): Long {
    var totalSeconds: Long = 0
    if (popupTime != null) {
      val timeArray = popupTime!!.split(":")

      // With more than three colon-separated parts, only the first three are read as hours,
      // minutes and seconds.
      if (timeArray.size >= 3) { // [hh, mm, ss]

        totalSeconds += NumberHelper.parseInt(timeArray[0]) * 3600L
        totalSeconds += NumberHelper.parseInt(timeArray[1]) * 60L
        totalSeconds += NumberHelper.parseInt(timeArray[2])

      } else if (timeArray.size >= 2) { // [mm, ss]

        totalSeconds += NumberHelper.parseInt(timeArray[0]) * 60L
        totalSeconds += NumberHelper.parseInt(timeArray[1])

      } else if (timeArray.isNotEmpty()) { // [ss]

        totalSeconds += NumberHelper.parseInt(timeArray[0])
      }
    }
    return totalSeconds
  }

  /**
   * Orders frames by popup time in seconds, parsing both sides the same way as getFormatPopupTime.
   * A null time counts as 0 seconds.
   */
  override fun compareTo(other: VideoKeyFrame): Int {

    var lt: Long = 0
    var rt: Long = 0

    if (popupTime != null) {
      val timeArray = popupTime!!.split(":")

      if (timeArray.size >= 3) { // [hh, mm, ss]

        lt += NumberHelper.parseInt(timeArray[0]) * 3600L
        lt += NumberHelper.parseInt(timeArray[1]) * 60L
        lt += NumberHelper.parseInt(timeArray[2])
      } else if (timeArray.size >= 2) { // [mm, ss]

        lt += NumberHelper.parseInt(timeArray[0]) * 60L
        lt += NumberHelper.parseInt(timeArray[1])
      } else if (timeArray.isNotEmpty()) { // [ss]

        lt += NumberHelper.parseInt(timeArray[0])
      }
    }

    if (other.popupTime != null) {
      val timeArray = other.popupTime!!.split(":")

      if (timeArray.size >= 3) { // [hh, mm, ss]
        rt += NumberHelper.parseInt(timeArray[0]) * 3600L
        rt += NumberHelper.parseInt(timeArray[1]) * 60L
        rt += NumberHelper.parseInt(timeArray[2])
      } else if (timeArray.size >= 2) { // [mm, ss]
        rt += NumberHelper.parseInt(timeArray[0]) * 60L
        rt += NumberHelper.parseInt(timeArray[1])
      } else if (timeArray.isNotEmpty()) { // [ss]
        rt += NumberHelper.parseInt(timeArray[0])
      }
    }

    // The sign of the difference gives the order: "00:00:10" against "00:01:00" yields 10-60=-50,
    // so the first frame sorts earlier.
    val diff = lt - rt
    return diff.toInt()
  }
}
