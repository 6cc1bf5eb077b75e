/*
 * Base for small video dialogs placed at a given screen position. Subclasses supply a layout id.
 * initDialog inflates that layout into mContentView, sets it as the dialog content, records
 * orientation, then sizes and places the window from a width, height and location. show keeps the
 * window non-focusable while it appears and while landscape immersive flags go on, then makes it
 * focusable again.
 */
package com.huawei.common.library.videoplayer.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.huawei.common.base.R

abstract class BaseVideoDialog(
  context: Context
) : Dialog(
    context, R.style.video_style_dialog_progress
) {
  /**
   * Null until initDialog runs; subclasses look up their views here.
   */
  var mContentView: View? = null
  /**
   * Read by fullScreenImmersive, so only landscape dialogs get immersive flags.
   */
  var mIsLandScape = false

  abstract fun getLayoutId(): Int

  /**
   * Inflates a new view with no parent on each call.
   */
  fun getContentView(): View {
    return LayoutInflater
        .from(context)
        .inflate(getLayoutId(), null)
  }

  open fun initDialog(
    width: Int,
    height: Int,
    location: IntArray,
    isLand: Boolean
  ) {
    // location is read as x at index 0 and y at index 1, so it needs at least two elements.
    mContentView = getContentView()
    mContentView?.let { setContentView(it) }
    mIsLandScape = isLand
    setWidthAndHeight(width, height, location)
  }

  private fun setWidthAndHeight(
    width: Int,
    height: Int,
    location: IntArray
  ) {
    val window = window
    val params: WindowManager.LayoutParams
    if (window != null) {
      // When y is 0, translucent bar flags are set so the window may extend under the status and
      // navigation bars.
      if (location[1] == 0) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
      }
      window.setLayout(
          WindowManager.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.WRAP_CONTENT
      )
      params = window.attributes
      params.gravity = Gravity.TOP or Gravity.LEFT
      params.width = width
      params.height = height
      //window.attributes的x是基于Window的左上角
      //控制上面两个可以改变Dialog窗体在Window中的位置
      //所以应该将基于当前屏幕的控件坐标转为基于Window的位置
      params.x = location[0]
      // For example, location y 300 with a 72 px status bar gives y 228.
      params.y = location[1] - getStatusBarHeight(context)
      window.attributes = params
      // A root_speed view, if the layout has one, gets the same width and height and is centred.
      val layoutParams = RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT
      )
      layoutParams.width = width
      layoutParams.height = height
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
      mContentView?.findViewById<ConstraintLayout>(R.id.root_speed)?.layoutParams = layoutParams
      mContentView?.findViewById<ConstraintLayout>(R.id.root_speed)?.requestLayout()
    }
  }

  /**
   * Looks up the platform status_bar_height dimen by name and returns 0 when it is not found.
   */
  private fun getStatusBarHeight(context: Context): Int {
    var result = 0
    val resourceId: Int =
      context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
      result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
  }

  private fun fullScreenImmersive(view: View?) {
    // Portrait dialogs keep the system bars visible.
    if (!mIsLandScape) return
    //给Dialog的View增加全屏flag
    //自动增加状态栏和虚拟导航图标消失的动画
    val uiOptions: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        .or(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
        .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        .or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
    view?.systemUiVisibility = uiOptions
  }

  override fun show() {
    // The flag stays set across super.show and the immersive call, then is cleared so the dialog
    // can take input.
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    super.show()
    fullScreenImmersive(window?.decorView)
    window?.clearFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
  }
}
