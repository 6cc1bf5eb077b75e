/*
 * Shows a popup listing one tappable text row per item name, plus a cancel button, and reports the
 * tapped name to a listener. Rows are built in init and appended to the inflated layout's item
 * container, and each row carries its name as its tag. onClick forwards that tag unless the cancel
 * button was hit, and dismisses the popup in both cases.
 */
package com.huawei.common.widget.discussion

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.huawei.common.base.R
import com.huawei.common.widget.discussion.audio.TransparentBlackBackgroundPopupWindow

/**
 * 用于展示简单元素选择列表的popup
 */
class SimpleItemSelectPopupWindow(
    activity: Activity, itemNames: List<String>?
) : TransparentBlackBackgroundPopupWindow(activity),
        View.OnClickListener, PopupWindow.OnDismissListener, View.OnTouchListener {

    private var mContentView: View? = null

    /**
     * Optional. While it is unset, tapping an item still dismisses the popup but reports nothing.
     */
    private var mOnPopupWindowItemSelectedListener: OnBottomSheetClickListener? = null

    override fun getContentView(): View? {
        mContentView = LayoutInflater.from(mActivity)
            .inflate(R.layout.simple_item_select_popup_window, null, false)

        mContentView?.findViewById<TextView>(R.id.cancel_btn)?.setOnClickListener(this)

        return mContentView
    }

    /**
     * Each row is a centred 16sp text view that fills the width at a fixed dp_55 height. Its tag
     * holds the item name that onClick reads back. Both lookups are null-safe, so nothing is added
     * when no content view or item container is found.
     */
    private fun addSelectItem(item: String) {
        val itemTextView = TextView(mActivity)
        itemTextView.tag = item
        itemTextView.text = item
        itemTextView.gravity = Gravity.CENTER
        itemTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.x333333))
        itemTextView.textSize = 16f
        itemTextView.setBackgroundResource(R.drawable.bg_white_btn_with_no_bottom_line)

        val shareItemHeight = mActivity.resources.getDimensionPixelOffset(R.dimen.dp_55)

        val itemLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, shareItemHeight)

        val itemsContentContainer = mContentView?.findViewById<LinearLayout>(R.id.items_content_ll)
        itemsContentContainer?.addView(itemTextView, itemLayoutParams)

        itemTextView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Item rows are given no id, so every view other than the cancel button is treated as an
        // item and its tag is cast to String.
        if (v.id != R.id.cancel_btn) {
            mOnPopupWindowItemSelectedListener?.onItemClick(v.tag as String)
        }
        dismiss()
    }

    /**
     * 设置自定义item点击监听
     */
    fun setOnBottomSheetClickListener(mOnPopupWindowItemSelectedListener: OnBottomSheetClickListener) {
        this.mOnPopupWindowItemSelectedListener = mOnPopupWindowItemSelectedListener
    }

    interface OnBottomSheetClickListener {
        fun onItemClick(itemName: String)
        fun onDismissWithoutClick()
    }

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A null list adds no rows. Duplicate names produce duplicate rows that report the same
        // string.
        itemNames?.forEach {
            addSelectItem(it)
        }
    }
}
