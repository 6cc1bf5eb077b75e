/*
 * Shows a caller-supplied BaseQuickAdapter in a bottom-sheet list and passes the tapped item to
 * onItemChildClick. The adapter must be assigned before the view is created, because onViewCreated
 * attaches it only once. With no adapter set, the list stays empty and no click handling is
 * installed.
 */
package com.huawei.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.R
import com.huawei.common.utils.fixStatusBarHasBlackBackground

class RecycleBottomSheet<T : Any> : BottomSheetDialogFragment() {

    var onItemChildClick: ((item: T) -> Unit)? = null
    /**
     * The adapter is read only in onViewCreated, so assigning another one later does not rebind
     * the list.
     */
    var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_dialog_recycler_view_only, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fixStatusBarHasBlackBackground()
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        adapter?.let { setRecycleViewAdapter(it) }
    }

    private fun setRecycleViewAdapter(adapter: BaseQuickAdapter<T, BaseViewHolder>?) {
        adapter?.run {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = this
            // This replaces any item click listener already set on the supplied adapter. The sheet
            // closes before the tapped item is passed on.
            setOnItemClickListener { _, _, position ->
                dismissAllowingStateLoss()
                onItemChildClick?.invoke(getItem(position))
            }
        }
    }
}
