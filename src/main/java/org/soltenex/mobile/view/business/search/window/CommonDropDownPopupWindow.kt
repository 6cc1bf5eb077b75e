/*
 * Shows a dropdown list of strings where one row is marked as selected. setItems replaces the rows
 * and marks the first one. Tapping a row marks it, passes its position to the listener and closes
 * the popup. getItem and setIndex check positions against a local copy of the rows.
 */
package org.soltenex.mobile.view.business.search.window

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.widget.dropdown.DropDownPopupWindow
import org.soltenex.mobile.view.business.search.adapter.SingleSelectAdapter

class CommonDropDownPopupWindow(activity: Activity, anchor: View, private var mListener: OnItemSelectedListener?) : DropDownPopupWindow(activity, anchor) {

    private var mRecyclerView: RecyclerView? = null
    /**
     * Copy of the current rows, used to check bounds in getItem and setIndex.
     */
    private val mItems: MutableList<String> = arrayListOf()

    private val mAdapter: SingleSelectAdapter by lazy {
        SingleSelectAdapter()
    }

    init {
        setFocusable(true)
        setOutsideTouchable(true)
        mRecyclerView?.adapter = mAdapter
        // Steps run in order: mark the tapped row, tell the listener, then close the popup.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedPosition(position)
            mListener?.onItemSelected(position)
            dismiss()
        }
    }

    override fun getContentView(container: ViewGroup?): View? {

        mRecyclerView = RecyclerView(mActivity)
        mRecyclerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mRecyclerView?.layoutManager = LinearLayoutManager(mActivity)
        mRecyclerView?.setBackgroundColor(Color.WHITE)

        return mRecyclerView
    }


    fun setItems(items: List<String>) {

        mItems.clear()
        mItems.addAll(items)
        mAdapter.setNewData(items)
        // Every setItems call resets the selection to the first row, even when the new list is
        // empty.
        mAdapter.setSelectedPosition(0)

    }

    fun getItem(position: Int): String? {

        // With three rows, positions -1 and 3 return null and position 2 returns the third string.
        return if (position < 0 || position >= mItems.size) {
            null

        } else {
            mItems[position]
        }

    }

    fun setIndex(index: Int) {
        // An index out of range is ignored, and the listener is not called.
        if (index > -1 && index < this.mItems.size) {
            mAdapter.setSelectedPosition(index)
        }
    }

    interface OnItemSelectedListener {

        fun onItemSelected(position: Int)
    }

}
