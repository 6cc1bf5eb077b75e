/*
 * Shows a bottom sheet that lists text options and reports the tapped position. newInstance stores
 * the options in the fragment arguments, and onViewCreated reads them into an ActionSheetAdapter
 * on the action_list RecyclerView. The adapter's selections come back through onItemSelected to
 * the lambda given to setOnItemClickListener.
 */
package com.huawei.common.h5.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.R
import com.huawei.common.h5.adapter.ActionSheetAdapter
import com.huawei.common.library.listener.OnItemClickListener

class ActionSheetDialog: BottomSheetDialogFragment(), OnItemClickListener {

    /**
     * Held only on this instance, not in the arguments, so it must be set on each instance that is
     * shown; while it is null, taps are ignored.
     */
    private var onItemClickListener: ((pos: Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_action_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments the sheet shows an empty list instead of failing.
        val mutableList = arguments?.getStringArrayList(EXTRA_LIST) ?: arrayListOf()
        val adapter = ActionSheetAdapter(mutableList)
        requireView().findViewById<RecyclerView>(R.id.action_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.action_list).addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        adapter.onItemClickListener = this
    }

    override fun onItemSelected(pos: Int) {
        onItemClickListener?.invoke(pos)
    }

    fun setOnItemClickListener(listener: (pos: Int) -> Unit) {
        this.onItemClickListener = listener
    }

    companion object {
        const val DIALOG_TAG = "ActionSheetDialog"
        private const val EXTRA_LIST = "extra_list"

        fun newInstance(list: List<String>): ActionSheetDialog {
            return ActionSheetDialog().apply {
                arguments = bundleOf(
                    EXTRA_LIST to ArrayList(list)
                )
            }
        }
    }
}
