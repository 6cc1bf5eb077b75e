/*
 * Dropdown menu anchored to a view that offers three discussion list entries: my posts, my replies
 * and my following. A click on any entry first dismisses the popup and then calls the listener
 * method that matches the clicked view's id.
 */
package com.huawei.common.widget.dropdown

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy

class DiscussionPopupMenuWindow(activity: Activity, anchor: View) : DropDownPopupWindow(activity, anchor),
    View.OnClickListener {

    interface OnMenuItemSelectedListener {
        fun onMyPostListSelected()
        fun onMyReplySelected()
        fun onMyFollowingSelected()
    }

    /**
     * Set through setOnAddPostListener. While it is null, taps only dismiss the menu.
     */
    private var mOnAddPostListener: OnMenuItemSelectedListener? = null

    override fun getContentView(container: ViewGroup?): View {
        val contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_discussion_popup_window, container, false)
        // Click handlers are attached before the visibility check, so hidden entries keep their
        // handlers but cannot be tapped while GONE.
        contentView.findViewById<TextView>(R.id.btn_my_following).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.btn_my_post).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.btn_my_response).setOnClickListener(this)

        // In RalmeRen mode only the "my following" entry stays visible.
        if (CAppProxy.isRalmeRen()) {
            contentView.findViewById<TextView>(R.id.btn_my_post).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.btn_my_response).visibility = View.GONE
        }
        return contentView
    }

    fun setOnAddPostListener(onAddPostListener: OnMenuItemSelectedListener) {
        mOnAddPostListener = onAddPostListener
    }

    /**
     * The menu is dismissed before the callback runs. A view id outside the three entries only
     * dismisses.
     */
    override fun onClick(v: View) {
        dismiss()
        if (v.id == R.id.btn_my_post) {
            mOnAddPostListener?.onMyPostListSelected()
        } else if (v.id == R.id.btn_my_response) {
            mOnAddPostListener?.onMyReplySelected()
        } else if (v.id == R.id.btn_my_following) {
            mOnAddPostListener?.onMyFollowingSelected()
        }
    }
}
