/*
 * Dialog that offers up to four playback levels as radio buttons. setData shows a button only for
 * each non-empty URI, keeping that URI as the button's tag, then checks the button for the given
 * level. A click maps the button id back to its index and passes that index and the matching label
 * to onAudibilitySelected. audibilityIds and audibilityFlags share one index order. initDialog
 * must run before setData, because the buttons are looked up in the content view it sets.
 */
package com.huawei.common.library.videoplayer.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.model.VideoAudibilityUris
import com.huawei.common.library.videoplayer.widget.inter.IVideoAudibility

class AudibilityDialog(context: Context) : BaseVideoDialog(context) {
  /**
   * Called on every button click with the level index 0 to 3 and its label; while it is null,
   * clicks do nothing.
   */
  var onAudibilitySelected: ((level: Int, audibilityFlag: String?) -> Unit)? = null

  /**
   * Radio-button ids indexed by level 0 to 3, filled by initIds during initDialog.
   */
  private val audibilityIds: IntArray = IntArray(4)
  /**
   * Labels from string resources, in the same index order as audibilityIds, so a level picks both
   * its button and its label.
   */
  private val audibilityFlags = arrayOfNulls<String>(4)

  /**
   * Set by buildData to true when every URI is null or empty, and to false otherwise.
   */
  private var isAudibilityEmpty = false

  override fun initDialog(
    width: Int,
    height: Int,
    location: IntArray,
    isLand: Boolean
  ) {
    // super inflates and installs mContentView, which initListeners and setLayoutParams then
    // search, so it has to run first.
    super.initDialog(width, height, location, isLand)
    setCanceledOnTouchOutside(false)

    // Ids must be filled before initListeners walks the array to attach click handlers.
    this.initIds()
    this.initFlags()
    this.initListeners()
    this.setLayoutParams(isLand)
  }

  override fun getLayoutId(): Int {
    return R.layout.layout_video_audibility
  }

  private fun initIds() {
    this.audibilityIds[0] = R.id.rbt_audibility_faster
    this.audibilityIds[1] = R.id.rbt_audibility_smooth
    this.audibilityIds[2] = R.id.rbt_audibility_stardard
    this.audibilityIds[3] = R.id.rbt_audibility_hight
  }

  private fun initFlags() {
    this.audibilityFlags[0] = context.resources.getString(R.string.str_audibility_faster)
    this.audibilityFlags[1] = context.resources.getString(R.string.str_audibility_smooth)
    this.audibilityFlags[2] = context.resources.getString(R.string.str_audibility_stardard)
    this.audibilityFlags[3] = context.resources.getString(R.string.str_audibility_hight)
  }

  private fun initListeners() {
    for (viewId in this.audibilityIds) {
      mContentView?.findViewById<RadioButton>(viewId)
          ?.setOnClickListener { v: View ->
            val level: Int = findPositionWithResId(v.id)
            onAudibilitySelected?.invoke(
                level, getAudibilityFlagWithLevel(level)
            )
          }
    }
  }

  private fun getAudibilityFlagWithLevel(level: Int): String? {
    // Out-of-range levels fall back to the first label instead of throwing.
    return if (level < 0 || level >= audibilityFlags.size) {
      audibilityFlags[0]
    } else {
      audibilityFlags[level]
    }
  }

  private fun findPositionWithResId(viewId: Int): Int {
    for (i in this.audibilityIds.indices) {
      if (this.audibilityIds[i] == viewId) {
        return i
      }
    }
    // An id that is not in the array maps to level 0, so a click always yields a valid index.
    return 0
  }

  /**
   * A null item behaves like four empty URIs: button visibility is left untouched, but the level
   * is still applied.
   */
  fun setData(item: VideoAudibilityUris?, level: Int) {
    this.buildData(
        item?.fasterUri,
        item?.smoothUri,
        item?.standardUri,
        item?.highUri
    )
    this.setAudibilityFlag(level)
  }

  private fun buildData(
    fasterUri: String?,
    smoothUri: String?,
    standardUri: String?,
    highUri: String?
  ) {
    // When every URI is empty, the method returns before touching any button, so visibility from
    // an earlier call stays as it was.
    if (fasterUri.isNullOrEmpty() &&
        smoothUri.isNullOrEmpty() &&
        standardUri.isNullOrEmpty() &&
        highUri.isNullOrEmpty()
    ) {
      //视频无画质
      isAudibilityEmpty = true
      return
    } else {
      isAudibilityEmpty = false
    }

    // The IVideoAudibility constants are used as indexes into audibilityIds, so each must lie
    // between 0 and 3.
    this.showLevelView(fasterUri, IVideoAudibility.FASTER)
    this.showLevelView(smoothUri, IVideoAudibility.SMOOTH)
    this.showLevelView(standardUri, IVideoAudibility.STANDARD)
    this.showLevelView(highUri, IVideoAudibility.HIGHT)
  }

  private fun showLevelView(uri: String?, position: Int) {
    // An empty URI hides its button; otherwise the URI is stored as the button's tag and the
    // button is shown.
    if (uri.isNullOrEmpty()) {
      findViewById<View>(audibilityIds[position]).visibility = View.GONE
    } else {
      findViewById<View>(audibilityIds[position]).tag = uri
      findViewById<View>(this.audibilityIds[position]).visibility = View.VISIBLE
    }
  }

  private fun setAudibilityFlag(level: Int) {
    val defaultViewId = findIdsWithLevel(level)
    // Clears any earlier choice before the requested button is checked.
    mContentView?.findViewById<RadioGroup>(R.id.rgp_audibility)?.clearCheck()
    // A level outside 0 to 3 gives -1 and selects the first button; for example, level 5 checks
    // rbt_audibility_faster.
    if (defaultViewId == -1) {
      mContentView?.findViewById<RadioGroup>(R.id.rgp_audibility)?.check(audibilityIds[0])
    } else {
      mContentView?.findViewById<RadioGroup>(R.id.rgp_audibility)?.check(defaultViewId)
    }
  }

  private fun findIdsWithLevel(level: Int): Int {
    // -1 marks an invalid level for setAudibilityFlag.
    return if (level < 0 || level >= audibilityIds.size) {
      -1
    } else {
      this.audibilityIds[level]
    }
  }

  fun setLayoutParams(isLand: Boolean) {
    val rootLayoutParams = findViewById<ConstraintLayout>(R.id.rgb_constraint)
        ?.layoutParams as LinearLayout.LayoutParams?
    if (isLand) {
      val displayMetrics = context.resources.displayMetrics
      // Landscape uses 70% of the screen width; multiplying before dividing keeps integer
      // precision, so 2340 px gives 16380 / 10 = 1638 px.
      val width = displayMetrics.widthPixels * 7 / 10
      rootLayoutParams?.width = width
    } else {
      rootLayoutParams?.width = context.resources
          .getDimensionPixelSize(R.dimen.dp_325)
    }
    // The params are assigned back so the view picks up the new width.
    findViewById<ConstraintLayout>(R.id.rgb_constraint)?.layoutParams = rootLayoutParams
  }
}
