/*
 * A right-side "more" popup with download, collect and share entries from
 * popwindow_menu_right_more. Callers attach one click listener to all three entries with
 * setMenuListener. They choose which entries show through setMenuVisiable or its two presets, and
 * update the collect entry through setCollectState. Dismissing the popup calls the activity's
 * setSystemNavigationGoneInFullScreen helper.
 */
package com.huawei.common.widget.menu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.huawei.common.base.R
import com.huawei.common.utils.setSystemNavigationGoneInFullScreen

/**
 * 更多菜单弹窗
 *
 * @param context 上下文
 *
 */
class PopWindowMenuRightMore(val context:FragmentActivity):PopupWindow(context) {
    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.popwindow_menu_right_more, null, false)

        setOnDismissListener {
            context.setSystemNavigationGoneInFullScreen()
        }
    }

    /**
     * This property is private and changes only through setCollectState. The setter swaps the
     * collect entry's icon and title string, and the initial false leaves the layout's own
     * defaults in place.
     */
    private var isCollected :Boolean = false
      set(value) {
          field = value
          val collectIcon = if (field) R.drawable.ico_menu_collected else R.drawable.ico_menu_collect
          val collectTitle = if (field) R.string.pop_menu_right_more_collected else R.string.pop_menu_right_more_collect

          contentView.findViewById<TextView>(R.id.collect).setCompoundDrawablesRelativeWithIntrinsicBounds(
              collectIcon, 0,0,0
          )
          contentView.findViewById<TextView>(R.id.collect)
              .text = context.resources.getString(collectTitle)

      }

    /**
     * 设置菜单监听
     * @param menuListener  菜单监听事件
     * */
    fun setMenuListener(menuListener: View.OnClickListener) {
        // The same listener serves all three entries, so it has to branch on the id of the clicked
        // view.
        contentView.findViewById<TextView>(R.id.collect)
            .setOnClickListener(menuListener)
        contentView.findViewById<TextView>(R.id.share)
            .setOnClickListener(menuListener)
        contentView.findViewById<TextView>(R.id.download)
            .setOnClickListener(menuListener)
    }

    fun setMenuVisiable( mShowDownlaod: Boolean,mShowCollect: Boolean,mShowShare: Boolean) {
        contentView.findViewById<TextView>(R.id.download)
            .visibility = if (mShowDownlaod) View.VISIBLE else View.GONE
        // Each divider follows the entry above it: lineFirst goes with download and lineSecond
        // with collect, while share has no divider of its own.
        contentView.findViewById<View>(R.id.lineFirst)
            .visibility = if (mShowDownlaod) View.VISIBLE else View.GONE

        contentView.findViewById<TextView>(R.id.collect)
            .visibility = if (mShowCollect) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.lineSecond)
            .visibility = if (mShowCollect) View.VISIBLE else View.GONE

        contentView.findViewById<TextView>(R.id.share)
            .visibility = if (mShowShare) View.VISIBLE else View.GONE
    }

    /**
     * This preset hides download and its divider while showing collect and share.
     */
    fun setHiddenDownload(){
        setMenuVisiable( false,true,true)
    }

    fun setShowDownload(){
        setMenuVisiable( true,true,true)
    }

    /**
     * A null state counts as not collected; for example, null shows the collect icon and the
     * collect title.
     */
    fun setCollectState(isCollect: Boolean?){
        isCollected = isCollect ?: false
    }
}
