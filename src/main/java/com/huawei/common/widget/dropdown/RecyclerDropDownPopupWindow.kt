/*
 * Turns the drop-down popup into a single-choice list of strings shown in a white, vertical
 * RecyclerView. Tapping an item records its position as selected, passes the view and position to
 * onAdapterItemClickListener, and then closes the popup.
 */
package com.huawei.common.widget.dropdown

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.adapter.SimpleRecyclerViewAdapter

/**
 *     desc   : 下拉 popup window 列表形式
 */
class RecyclerDropDownPopupWindow(activity: FragmentActivity, anchorView: View) : DropDownPopupWindow(activity, anchorView) {
    /**
     * This is first created in the init block below, which runs after the base constructor.
     */
    private val mRecyclerAdapter by lazy {
        SimpleRecyclerViewAdapter().apply {
            setOnItemClickListener { baseQuickAdapter, view, i ->
                selectedPosition = i
                onAdapterItemClickListener?.invoke(view, i)
                dismiss()
            }
        }
    }

    var onAdapterItemClickListener: ((View, Int) -> Unit)? = null

    init {
        //设置可以获取集中窗口的焦
        isFocusable = true
        // 设置popupwindow外部可点击
        isOutsideTouchable = true

        // mRecyclerView is already assigned here, because the base constructor called
        // getContentView before this block.
        mRecyclerView?.adapter = mRecyclerAdapter

    }

    /**
     * It has no initializer, so the value assigned during the base constructor is kept.
     */
    private lateinit var mRecyclerView: RecyclerView


    override fun getContentView(container: ViewGroup?): View? {
        mRecyclerView = RecyclerView(mActivity)
        mRecyclerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mRecyclerView?.layoutManager = LinearLayoutManager(mActivity)
        mRecyclerView?.setBackgroundColor(Color.WHITE)
        return mRecyclerView
    }

    fun setItems(items: List<String>) {
        mRecyclerAdapter.setNewData(items)
    }

    fun getItem(position: Int): String {
        return mRecyclerAdapter.getItem(position)
    }

    /**
     * Sets the selection directly, without invoking the click listener or closing the popup.
     */
    fun setIndex(index: Int) {
        mRecyclerAdapter.selectedPosition = index
    }

    /**
     * Each call adds another decoration, so repeated calls stack them.
     */
    fun enableItemDecoration(decor: RecyclerView.ItemDecoration) {
        mRecyclerView?.addItemDecoration(decor)
    }
}
