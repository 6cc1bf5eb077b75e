/*
 * A small popup menu with three text entries that sizes to its layout and opens near the top-end
 * corner of the screen. getContentView inflates the layout and routes each entry's click to this
 * window, and onClick closes the popup before passing the choice to the optional listener. If no
 * listener has been set, a click only closes the menu.
 */
package com.ralmeren.msubportal.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.huawei.common.utils.ScreenUtil
import com.huawei.common.widget.dropdown.BasePopupWindow
import com.ralmeren.msubportal.R
import com.ralmeren.utils.tools.DeviceHelper

class SubportalPopupMenuWindow(activity: Activity) : BasePopupWindow(activity), View.OnClickListener {

    private var onMenuSelectedListener: OnMenuItemSelectedListener? = null

    init {
        // Wrap-content in both directions lets the inflated layout decide the popup's size.
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setOnMenuSelectedListener(onMenuSelectedListener: OnMenuItemSelectedListener) {
        this.onMenuSelectedListener = onMenuSelectedListener
    }

    override fun getContentView(): View {
        val contentView = View.inflate(mActivity, R.layout.layout_subportal_popup_window, null)
        contentView.findViewById<TextView>(R.id.subportal_introduce).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.subportal_notice).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.subportal_search).setOnClickListener(this)
        return contentView
    }

    override fun showAtLocation(parent: View) {
        // The popup sits 5dp in from the end edge, and 29dp plus the status bar height down from
        // the top, so it stays clear of the status bar.
        showAtLocation(
            parent,
            Gravity.TOP or Gravity.END,
            ScreenUtil.dip2px(mActivity, 5f),
            ScreenUtil.dip2px(mActivity, 29f) + DeviceHelper.getStatusBarHeight(mActivity)
        )
    }

    interface OnMenuItemSelectedListener{
        fun onIntroduceSelected()
        fun onNoticeSelected()
        fun onSearchSelected()
    }

    override fun onClick(v: View) {
        // The popup closes first on every click, even when the id matches no entry or no listener
        // is set.
        dismiss()
        when {
            v.id == R.id.subportal_introduce -> {
                onMenuSelectedListener?.onIntroduceSelected()
            }
            v.id == R.id.subportal_notice -> {
                onMenuSelectedListener?.onNoticeSelected()
            }
            v.id == R.id.subportal_search -> {
                onMenuSelectedListener?.onSearchSelected()
            }
        }
    }
}
